/*
 * Applies one string preference edit. A null value removes the key, and any other value stores it
 * under the key.
 */
package app.crm

internal class SetCrmPreferenceContinuation(
    private val value: String?,
    private val key: androidx.datastore.preferences.core.Preferences.Key<String>,
) {
    suspend fun invoke(editor: androidx.datastore.preferences.core.MutablePreferences) {
        if (value == null) editor.remove(key) else editor[key] = value
    }
}
