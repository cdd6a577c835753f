package app.crm

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

// Preferences DataStore that backs the offline cache.
internal val Context.offlineStore by preferencesDataStore(name = "offline_cache")
