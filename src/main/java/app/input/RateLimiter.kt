package app.input

import app.telemetry.DropReason
import org.json.JSONArray
import org.json.JSONObject

/**
 * Drops an event whose fingerprint was seen less than a minute ago (DUP) and allows at most 30
 * events a minute (RATE). serialize() gives the state kept in the "limiter" pref.
 */
class RateLimiter(state: String?) {
    private val seen = HashMap<String, Long>()
    private val sent = ArrayDeque<Long>()

    init {
        try {
            val json = JSONObject(state ?: "{}")
            json.optJSONObject("seen")?.let { m -> m.keys().forEach { seen[it] = m.getLong(it) } }
            json.optJSONArray("sent")?.let { a -> for (i in 0 until a.length()) sent.addLast(a.getLong(i)) }
        } catch (_: Exception) {
        }
    }

    @Synchronized
    fun check(key: String, sync: Boolean, now: Long): DropReason {
        seen.entries.removeAll { now - it.value >= WINDOW_MS }
        while (sent.isNotEmpty() && now - sent.first() >= WINDOW_MS) sent.removeFirst()
        if (seen.containsKey(key)) return DropReason.DUP
        if (sent.size >= MAX_PER_WINDOW) return DropReason.RATE
        seen[key] = now
        sent.addLast(now)
        return DropReason.OK
    }

    @Synchronized
    fun serialize(): String =
        JSONObject().put("seen", JSONObject(seen as Map<*, *>)).put("sent", JSONArray(sent)).toString()

    private companion object {
        const val WINDOW_MS = 60_000L
        const val MAX_PER_WINDOW = 30
    }
}
