package app.telemetry

/**
 * One reported occurrence. `kind`, `level` and `mechanism` are required;
 * `where` names the failing site, and `tags` are extra key/value tags.
 */
data class Occurrence(
    val kind: String,
    val level: String,
    val handled: Boolean,
    val mechanism: String,
    val errorName: String?,
    val message: String?,
    val stack: String?,
    val where: String?,
    val tags: Map<String, Any?> = emptyMap(),
    val http: Any? = null,
)
