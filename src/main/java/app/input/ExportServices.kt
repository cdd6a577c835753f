package app.input

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import app.crm.crmDataStore
import kotlinx.coroutines.flow.first

/** The saved UI language, in the crm_prefs DataStore. */
class ExportServices(val context: Context) {
    /** The saved language code, or null when none was chosen. */
    suspend fun loadLanguage(): String? = context.crmDataStore.data.first()[languageKey]

    companion object {
        val languageKey = stringPreferencesKey("language")
    }
}
