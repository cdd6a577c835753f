package app.telemetry

/** A series event waiting to be queued for the brand [queue]. */
internal data class PendingEvent(val queue: String?, val json: String, val series: Series, val ts: Long)
