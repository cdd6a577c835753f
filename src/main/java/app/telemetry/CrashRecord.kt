/*
 * Holds one crash's reason, status, timestamp, importance, optional description, rssKb and
 * optional main stack; toString prints every field under the Record label.
 */
package app.telemetry

data class CrashRecord(
    val reason: Int,
    val status: Int,
    val timestamp: Long,
    val importance: Int,
    val description: String?,
    val rssKb: Long,
    val mainStack: String?,
) {
    override fun toString(): String =
        "Record(reason=$reason, status=$status, timestamp=$timestamp, importance=$importance, " +
                "description=$description, rssKb=$rssKb, mainStack=$mainStack)"
}
