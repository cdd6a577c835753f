package app.telemetry

import java.io.File
import java.util.concurrent.Future
import org.json.JSONObject

/** A captured bug report waiting on the report screen: what was on screen, the steps and the screenshot. */
internal class PendingReport(
    val id: String,
    val timestamp: Long,
    val view: String?,
    val target: BugTarget?,
    val modal: String?,
    val screenSize: String?,
    val steps: List<BugStep>,
    val extraState: List<JSONObject>,
    val budget: Budget,
    val screen: JSONObject?,
    val device: JSONObject?,
    val logcatFuture: Future<List<String>>?,
    val screenshot: File?,
    val screenshotUnavailable: Boolean,
) {
    val sessionId: String = Telemetry.sessionId
}
