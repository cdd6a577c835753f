package app.store

import androidx.datastore.preferences.core.edit
import app.auth.AuthRepository
import app.auth2.SessionAttributeWriter
import app.auth2.SessionCredentials
import app.brand.BrandHolder
import kotlinx.serialization.json.Json

/** Keeps the storage broker's session in [repository]'s DataStore, as JSON in [json]. */
class SessionStore(private val repository: AuthRepository, private val brand: BrandHolder) {
    val json = Json { ignoreUnknownKeys = true }

    suspend fun save(session: SessionCredentials) {
        repository.dataStore.edit(SessionAttributeWriter(this, session))
    }
}
