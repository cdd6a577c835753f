package app.auth2

/**
 * Equality compares the metadata entries and actorTag, and LinkedHashMap keeps entry order.
 */
internal data class WriterStamp(
    val metadata: LinkedHashMap<*, *>,
    val actorTag: String?,
)
