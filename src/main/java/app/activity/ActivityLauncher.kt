package app.activity

import androidx.activity.result.ActivityResultLauncher

/** Asks for [permission] through a launcher registered for a permission request. */
class ActivityLauncher(private val launcher: ActivityResultLauncher<String>, private val permission: String) {
    fun launch() = launcher.launch(permission)
}
