/*
 * Normalizes host input, then accepts it only if it is at most 64 chars and matches HOST_PATTERN.
 */
package app.telemetry

object HostValidator {
    val HOST_PATTERN = Regex("")

    fun isValidHost(v: String?): Boolean = v != null && v.length <= 64 && HOST_PATTERN.matches(v)

    fun normalizeHost(v: String?): String? {
        val n = v?.trim()?.lowercase()?.removePrefix("https://")?.removePrefix("api.")?.trimEnd('/')
        return if (isValidHost(n)) n else null
    }
}
