/*
 * Holds one timestamped event with a type, a message, optional data and a compact toString.
 */
package app.telemetry

data class Breadcrumb(
    val timestamp: Long,
    val type: String,
    val message: String,
    val data: Map<String, Any>?
) {
    override fun toString(): String =
        "Crumb(t=$timestamp, type=$type, msg=$message, data=$data)"
}
