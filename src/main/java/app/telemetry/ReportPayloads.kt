/*
 * Builds and reads the JSON pieces of telemetry uploads: a batch envelope capped at 10 events and
 * 20 sessions, UTC timestamps that formatTimestamp writes and parseTimestamp reads back, and a
 * time-bounded flag envelope that readFlag maps to an enforcement mode. Text limits are counted in
 * UTF-8 bytes by utf8Length and truncateUtf8, which share the same per-character byte rules. The
 * object holds no mutable state, so its functions can be called in any order.
 */
package app.telemetry

import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.pow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Report helpers: UTF-8 truncation, no-drain batch assembly, retry backoff,
 * UTC timestamp formatting/parsing, flag evaluation, and conservative
 * local-path redaction.
 */
internal object ReportPayloads {
    val TOKEN_PATTERN = Regex("^[A-Za-z0-9_-]{8,64}$")

    val HEX16_PATTERN = Regex("^[0-9a-f]{16}$")

    /**
     * Group 1 captures the qualified frame name and group 2 the text in parentheses, so "  at
     * a.B.c(B.kt:10)" gives "a.B.c" and "B.kt:10".
     */
    val STACK_FRAME_PATTERN = Regex("^\\s*at\\s+([^\\s(]+)\\((.*)\\)\\s*$")

    private val STRICT_UTC_TIMESTAMP = Regex("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,3})?Z$")

    /**
     * Doubles a 30 second base per attempt, with negative attempts counted as 0, and caps it at 30
     * minutes. It returns half the delay plus a random share of the other half. Attempt 2 gives
     * 120000, so results lie in 60000..119999. From attempt 6 the cap holds and results lie in
     * 900000..1799999.
     */
    fun computeBackoff(random: Double, attempt: Int): Long {
        val base = 30_000.0 * 2.0.pow(attempt.coerceAtLeast(0))
        val delay = min(1_800_000.0, base)
        return floor(delay / 2 + random.coerceIn(0.0, 0.999999) * (delay / 2)).toLong()
    }

    /** Builds a v2 batch envelope with at most 10 events and 20 sessions. */
    fun buildBatchPayload(
        batchId: String,
        sentAt: Long,
        info: DeviceInfo,
        publicApiKey: String?,
        cloudHint: String?,
        reports: List<JSONObject>,
        sessions: List<JSONObject>,
        counters: HashMap<String, Int>,
    ): JSONObject {
        // The sha is added only when normalizeRelease returns non-null, the build id only when
        // positive, and the version is cut to 64 UTF-8 bytes.
        val release = JSONObject().apply {
            EventEncoder.normalizeRelease(info.sha)?.let { put("sha", it) }
            if (info.appBuild > 0) put("buildId", info.appBuild.toString())
            if (info.appVersion.isNotEmpty()) put("version", truncateUtf8(64, info.appVersion))
        }

        val source = JSONObject()
            .put("app", info.app)
            .put("brand", publicApiKey)
            .put("environment", if (info.env == "production") "prod" else "test")
            .apply {
                if (cloudHint != null) {
                    put("cloudHint", cloudHint)
                }
            }
        val counterJson = JSONObject()
        counters.forEach { (key, value) -> if (value > 0) counterJson.put(key, value) }

        // Reports past the first 10 are left out without any record here.
        val batch = JSONObject()
            .put("v", 2)
            .put("batchId", batchId)
            .put("sdk", JSONObject().put("name", "android").put("version", "2.0.0"))
            .put("sentAt", formatTimestamp(sentAt))
            .put("source", source)
            .put("release", release)
            .put(
                "events",
                JSONArray(
                    reports.take(10),
                ),
            )
        // The sessions key appears only when there are sessions. Counters are always written and
        // keep only positive values, so they may be an empty object.
        if (sessions.isNotEmpty()) {
            batch.put("sessions", JSONArray(sessions.take(20)))
        }
        return batch.put("counters", counterJson)
    }

    /**
     * Returns the value only when it is a finite, non-negative whole number: 3 or 3.0 give 3,
     * while 3.5, -1, NaN and strings give null.
     */
    fun JSONObject.optWholeLong(name: String): Long? {
        val number = opt(name) as? Number ?: return null
        val value = number.toDouble()
        return number.toLong().takeIf { value >= 0.0 && value == floor(value) && !value.isInfinite() }
    }

    /**
     * Also accepts any number of fraction digits and a ±hh:mm offset. Groups 1–6 hold the date and
     * time fields, 7 the fraction and 8 the zone.
     */
    val UTC_TIMESTAMP = Regex(
        "^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:\\d{2})$",
    )

    val UTC: TimeZone = TimeZone.getTimeZone("UTC")

    /** Parses an RFC 3339 timestamp into epoch milliseconds, or null when it is invalid. */
    fun parseTimestamp(timestamp: String?): Long? {
        if (timestamp == null) return null
        val matched = UTC_TIMESTAMP.matchEntire(timestamp) ?: return null
        val groups = matched.groupValues
        // Non-lenient mode makes out-of-range fields such as month 13 throw when the time is read,
        // and the catch turns that into null.
        val calendar = Calendar.getInstance(UTC).apply {
            clear()
            isLenient = false
        }
        return try {
            calendar.set(
                groups[1].toInt(), groups[2].toInt() - 1, groups[3].toInt(),
                groups[4].toInt(), groups[5].toInt(), groups[6].toInt(),
            )
            val fraction = groups[7]
            // Padded or cut to milliseconds: ".5" gives 500, ".1234" gives 123, and no fraction
            // gives 0.
            calendar.set(Calendar.MILLISECOND, fraction.padEnd(3, '0').take(3).ifEmpty { "0" }.toInt())
            var parsed = calendar.timeInMillis
            val offset = groups[8]
            // The offset is subtracted to reach UTC: "+02:00" takes off 7200000 ms, while "-05:30"
            // adds 19800000 ms.
            if (offset != "Z") {
                val sign = if (offset[0] == '-') -1L else 1L
                val hour = offset.substring(1, 3).toLong()
                val minute = offset.substring(4, 6).toLong()
                parsed -= sign * ((hour * 3_600_000L) + (minute * 60_000L))
            }
            parsed
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Always writes three millisecond digits and a Z, a form parseTimestamp accepts. Locale.ROOT
     * keeps the digits ASCII.
     */
    fun formatTimestamp(timestamp: Long): String {
        val calendar = Calendar.getInstance(UTC).apply { timeInMillis = timestamp }
        return "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ".format(
            Locale.ROOT,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND),
        )
    }

    /**
     * Retries every given id with no removals or rejections, pausing until now plus the delay; now
     * 1000 and a delay of 30000 give 31000.
     */
    fun createBatch(
        reports: List<String>,
        now: Long,
        retryDelayMs: Long,
    ): SendPlan = SendPlan(
        remove = emptyList(),
        retryIds = reports,
        pauseUntilEpochMs = now + retryDelayMs,
        permanentRejectedByCode = emptyMap(),
    )

    // Reads a flag from a time-bounded flag envelope; anything missing, invalid
    // or out of its validity window falls back to shadow mode.
    fun readFlag(json: JSONObject?, key: String, now: Long): EnforcementMode {
        if (json == null) return EnforcementMode.SHADOW
        val version = json.opt("v") as? Number
        // Requires v to be numerically 1, so 1 and 1.0 pass, while a missing or string v fails.
        if (version?.toDouble() != 1.0) return EnforcementMode.SHADOW
        val issuedAt = parseTimestamp(json.opt("issuedAt") as? String) ?: return EnforcementMode.SHADOW
        val expiresAt = parseTimestamp(json.opt("expiresAt") as? String) ?: return EnforcementMode.SHADOW
        // Accepts the envelope only if it is issued at most 5 minutes ahead, is not yet expired
        // and spans at most 24 hours. An envelope issued now that expires in 25 hours is ignored.
        if (
            issuedAt > now + 300_000L ||
            expiresAt <= now ||
            expiresAt - issuedAt > 86_400_000L
        ) {
            return EnforcementMode.SHADOW
        }
        // Only the exact strings "off" and "enforce" change the mode.
        return when (json.optJSONObject("flags")?.opt(key)) {
            "off" -> EnforcementMode.OFF
            "enforce" -> EnforcementMode.ENFORCE
            else -> EnforcementMode.SHADOW
        }
    }

    // Replaces user home and app container prefixes of local paths. It does
    // not prove that an arbitrary string cannot contain personal information.
    val PATH_REDACTIONS = listOf(
        Pair(
            Regex("^(?:[A-Za-z]:)?[\\\\/]+Users[\\\\/]+[^\\\\/]+[\\\\/]+", RegexOption.IGNORE_CASE),
            "~/",
        ),
        Pair(Regex("^[\\\\/]+home[\\\\/]+[^\\\\/]+[\\\\/]+"), "~/"),
        Pair(
            Regex(
                "^[\\\\/]+var[\\\\/]+mobile[\\\\/]+Containers[\\\\/]+" +
                    "(?:Data|Bundle)[\\\\/]+Application[\\\\/]+[^\\\\/]+[\\\\/]+",
            ),
            "<app>/",
        ),
        Pair(
            Regex(
                "^[\\\\/]+private[\\\\/]+var[\\\\/]+containers[\\\\/]+Bundle[\\\\/]+" +
                    "Application[\\\\/]+[^\\\\/]+[\\\\/]+",
                RegexOption.IGNORE_CASE,
            ),
            "<app>/",
        ),
        Pair(
            Regex("^[\\\\/]+data[\\\\/]+(?:app|user[\\\\/]+\\d+)[\\\\/]+[^\\\\/]+[\\\\/]+"),
            "<app>/",
        ),
    )

    /**
     * Each rule in turn replaces at most one prefix, then backslashes become slashes:
     * "C:\Users\x\src\a.kt" gives "~/src/a.kt" and "/data/user/0/pkg/files/a" gives
     * "<app>/files/a".
     */
    fun redactPath(path: String): String {
        var redacted = path
        PATH_REDACTIONS.forEach { (pattern, replacement) ->
            redacted = pattern.replaceFirst(redacted, replacement)
        }
        return redacted.replace('\\', '/')
    }

    /**
     * Non-string values, and strings that are empty after truncation to 256 bytes, give null.
     */
    fun optBoundedString(json: JSONObject, name: String): String? =
        (json.opt(name) as? String)?.let { truncateUtf8(256, it) }?.takeIf { it.isNotEmpty() }

    /**
     * Returns the longest prefix within maxBytes without splitting a surrogate pair. For "aé€"
     * with a 4-byte limit, "a" and "é" take 3 bytes and the 3-byte euro sign would reach 6, so the
     * result is "aé".
     */
    fun truncateUtf8(maxBytes: Int, s: String): String {
        if (utf8Length(s) <= maxBytes) return s
        var result = 0
        var index = 0
        while (index < s.length) {
            // A lone high surrogate counts as three bytes.
            val next = if (s[index].isHighSurrogate() && index + 1 < s.length && s[index + 1].isLowSurrogate()) 4 else when {
                s[index].code < 0x80 -> 1
                s[index].code < 0x800 -> 2
                s[index].isHighSurrogate() -> 3
                else -> 3
            }
            if (result + next > maxBytes) break
            result += next
            index += if (next == 4) 2 else 1
        }
        return s.substring(0, index)
    }

    /**
     * Counts a valid surrogate pair as 4 bytes and skips its low half; a lone surrogate counts as
     * 3.
     */
    fun utf8Length(s: String): Int {
        var size = 0
        var index = 0
        while (index < s.length) {
            when {
                s[index].code < 0x80 -> size++
                s[index].code < 0x800 -> size += 2
                s[index].isHighSurrogate() && index + 1 < s.length && s[index + 1].isLowSurrogate() -> { size += 4; index++ }
                else -> size += 3
            }
            index++
        }
        return size
    }

}
