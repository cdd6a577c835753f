/*
 * Serializes the held QrSession to JSON and stores it in the given preferences editor under the
 * owner's session key.
 */
package app.auth

import androidx.datastore.preferences.core.MutablePreferences

class CredentialSaver(private val owner: AuthRepository, private val credentials: QrSession) {
    suspend operator fun invoke(editor: MutablePreferences) {
        editor[owner.sessionJsonKey] = owner.session.encodeToString(QrSession.serializer(), credentials)
    }
}
