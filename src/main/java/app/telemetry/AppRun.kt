/*
 * Holds one app run's start time, build, optional sha and session, printed as Run(...).
 */
package app.telemetry

data class AppRun(
    val startedAt: Long,
    val build: Long,
    val sha: String?,
    val session: String,
) {
    override fun toString(): String =
        "Run(startedAt=$startedAt, build=$build, sha=$sha, session=$session)"
}
