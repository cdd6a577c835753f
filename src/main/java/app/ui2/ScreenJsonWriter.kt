package app.ui2

import app.telemetry.Budget
import org.json.JSONArray
import org.json.JSONObject

/** Builds the "state" attachment of a bug report: screen, device, window nodes and log lines. */
object ScreenJsonWriter {
    fun buildScreenJson(
        app: String,
        timestamp: Long,
        sessionId: String?,
        screen: JSONObject?,
        device: JSONObject?,
        nodes: List<JSONObject>?,
        budget: Budget?,
        log: List<*>?,
    ): JSONObject {
        val json = JSONObject().put("v", 1).put("app", app).put("ts", timestamp).put("session", sessionId)
            .put("screen", screen).put("device", device)
        if (nodes != null) json.put("nodes", JSONArray(nodes))
        // A paused budget means the node list was cut at its limit.
        if (budget != null) json.put("nodeCount", budget.count).put("truncated", budget.paused)
        if (log != null) json.put("log", JSONArray(log))
        return json
    }
}
