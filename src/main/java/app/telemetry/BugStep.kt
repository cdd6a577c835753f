/*
 * One recorded step, with a type, a message used in reports and a crumb mirrored to breadcrumbs.
 */
package app.telemetry

internal data class BugStep(
    val t: Long,
    val type: String,
    val msg: String,
    val crumb: String,
)
