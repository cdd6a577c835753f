/*
 * Keeps the current AuthChallenge as one JSON string in a Preferences DataStore: save encodes it
 * and overwrites the stored value, read decodes the latest snapshot, and clear removes the key.
 */
package app.camera

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.auth2.AuthChallenge
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

private val Context.tokenStore: DataStore<Preferences> by preferencesDataStore(name = "auth_token_storage")

/** Stores the current tokens; a value that no longer decodes reads as no tokens. */
class AuthApi(context: Context) {
    private val store = context.applicationContext.tokenStore
    private val key = stringPreferencesKey("tokens")
    private val json = Json { ignoreUnknownKeys = true }

    // Reads one snapshot with first(). A missing key and a string that fails to decode both return
    // null, and ignoreUnknownKeys lets stored fields the class lacks pass.
    suspend fun read(): AuthChallenge? = store.data.first()[key]?.let { raw ->
        runCatching { json.decodeFromString(AuthChallenge.serializer(), raw) }.getOrNull()
    }

    suspend fun save(tokens: AuthChallenge) {
        store.edit { it[key] = json.encodeToString(AuthChallenge.serializer(), tokens) }
    }

    suspend fun clear() {
        store.edit { it.remove(key) }
    }
}
