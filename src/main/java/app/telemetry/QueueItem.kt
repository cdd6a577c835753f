package app.telemetry

/**
 * An item in the priority queue.
 */
internal data class QueueItem(
    val eventId: String,
    val priority: LogLevel,
    val enqueuedAt: Long,
    val bytes: Long,
    val counterOnly: Boolean = false,
)
