/*
 * An immutable record of a series id, its sequence number, a cumulative total and a window start
 * in epoch milliseconds.
 */
package app.telemetry

internal data class Series(
    val seriesId: String,
    val sequence: Int,
    val cumulative: Long,
    val windowStartMs: Long,
)
