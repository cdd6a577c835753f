package app.telemetry

/** Per-key aggregated metric summary. Mutable. */
internal class MetricSeries {
    @JvmField
    val key: String
    @JvmField
    var seriesId: String
    @JvmField
    var count: Int
    @JvmField
    var firstTimestamp: Long
    @JvmField
    var lastTimestamp: Long
    @JvmField
    var minValue: Long
    @JvmField
    var maxValue: Long
    @JvmField
    var unit: String?
    @JvmField
    var label: String?

    constructor(
        key: String,
        seriesId: String,
        count: Int,
        firstTimestamp: Long,
        lastTimestamp: Long,
        minValue: Long,
        maxValue: Long,
        unit: String?,
        label: String?
    ) {
        this.key = key
        this.seriesId = seriesId
        this.count = count
        this.firstTimestamp = firstTimestamp
        this.lastTimestamp = lastTimestamp
        this.minValue = minValue
        this.maxValue = maxValue
        this.unit = unit
        this.label = label
    }

}
