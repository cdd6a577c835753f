/*
 * Returns the settings of the context's SettingsElement, or Settings.DEFAULT when no such element
 * exists.
 */
package app.ui2

import app.ui2.Settings
import app.settings.SettingsElement
import scopes.ScopeContext

fun ScopeContext.settingsOrDefault(): Settings {
    return (get(SettingsElement.Key) as SettingsElement?)
        ?.let { element -> element.settings }
        ?: Settings.DEFAULT
}
