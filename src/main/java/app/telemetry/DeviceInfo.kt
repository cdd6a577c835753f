/*
 * Holds app, build and device fields. withShaAndBuild returns a new instance that keeps every
 * field except sha and appBuild, which it replaces with the given values.
 */
package app.telemetry

// ── Device info ──────────────────────────────────────────────────────

data class DeviceInfo(
    val app: String,
    val env: String,
    val sha: String?,
    val ua: String,
    val appVersion: String,
    val appBuild: Long,
    val flavor: String,
    val os: String,
    val osApi: Int,
    val device: String
) {
    companion object {
        fun withShaAndBuild(base: DeviceInfo, sha: String?, build: Long): DeviceInfo {
            return DeviceInfo(base.app, base.env, sha, base.ua, base.appVersion, build, base.flavor, base.os, base.osApi, base.device)
        }
    }
}
