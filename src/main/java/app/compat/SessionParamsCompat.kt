package app.compat

import android.content.pm.PackageInstaller

/** Install-session settings that exist only on newer platforms. */
internal object SessionParamsCompat {
    /** API 31+: an update of this app itself may install without a confirmation dialog. */
    fun configureForApi31(params: PackageInstaller.SessionParams) {
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
    }
}
