/*
 * As a preferences edit, encodes the session to JSON with the store's own Json instance and puts
 * it under the SESSION key.
 */
package app.auth2

import androidx.datastore.preferences.core.MutablePreferences
import app.store.SessionStore

class SessionAttributeWriter(
  private val store: SessionStore,
  private val session: SessionCredentials,
) : suspend (MutablePreferences) -> Unit {
  override suspend fun invoke(prefs: MutablePreferences) {
    prefs[SessionStoreKeys.SESSION] = store.json.encodeToString(SessionCredentials.serializer(), session)
  }
}
