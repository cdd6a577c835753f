/*
 * Pairs an insertion-ordered string metadata map with an optional actor tag.
 */
package app.auth2

data class WriterStamp(
    val metadata: LinkedHashMap<String, String>,
    val actorTag: String?,
)
