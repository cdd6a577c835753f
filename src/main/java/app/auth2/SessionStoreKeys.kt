package app.auth2

import androidx.datastore.preferences.core.stringPreferencesKey

/** Where SessionAttributeWriter keeps the broker session in DataStore. */
object SessionStoreKeys {
    val SESSION = stringPreferencesKey("storage_broker_session")
}
