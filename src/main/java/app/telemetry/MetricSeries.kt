/*
 * Mutable summary for one metric key: a sequence number, first and last timestamps, the times the
 * minimum and maximum were seen, and an optional unit and JSON payload. Only key is fixed after
 * construction, and every field is a public @JvmField, so Java reads and writes it directly.
 */
package app.telemetry

/** Per-key aggregated metric summary. Mutable. */
internal class MetricSeries {
    @JvmField
    val key: String
    @JvmField
    var seriesId: String
    @JvmField
    var sequence: Int
    @JvmField
    var firstTimestamp: Long
    @JvmField
    var lastTimestamp: Long
    @JvmField
    var minAt: Long
    @JvmField
    var maxAt: Long
    @JvmField
    var unit: String?
    @JvmField
    var json: String?

    constructor(
        key: String,
        seriesId: String,
        sequence: Int,
        firstTimestamp: Long,
        lastTimestamp: Long,
        minAt: Long,
        maxAt: Long,
        unit: String?,
        json: String?
    ) {
        this.key = key
        this.seriesId = seriesId
        this.sequence = sequence
        this.firstTimestamp = firstTimestamp
        this.lastTimestamp = lastTimestamp
        this.minAt = minAt
        this.maxAt = maxAt
        this.unit = unit
        this.json = json
    }

}
