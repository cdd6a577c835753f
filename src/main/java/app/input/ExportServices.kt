package app.input

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import app.crm.createCodeWithRetry
import app.crm.crmDataStore
import app.selfupdate.ApiHolder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/** The saved UI language, in the crm_prefs DataStore; the generated codes' registration and user storage. */
class ExportServices(val context: Context, val storage: Any? = null) {
    /** The saved language code, or null when none was chosen. */
    suspend fun loadLanguage(): String? = context.crmDataStore.data.first()[languageKey]

    /** Registers each code (two retries); the counts of codes registered and failed. */
    suspend fun registerCodes(codes: List<String>): Pair<Int, Int> = coroutineScope {
        val holder = ApiHolder()
        val registered = codes.count { createCodeWithRetry(2, it, holder) }
        registered to codes.size - registered
    }

    companion object {
        val languageKey = stringPreferencesKey("language")
    }
}
