/*
 * Returns the settings registry's current value, cast to Settings.
 */
package app.ui2

import app.ui2.Settings
import app.settings.SettingsRegistry

fun Settings.Companion.defaultSettings(): Settings {
    return SettingsRegistry.INSTANCE.current as Settings
}
