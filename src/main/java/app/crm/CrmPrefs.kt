/*
 * Exposes one crm_prefs Preferences DataStore as a property on any Context.
 */
package app.crm

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.crmDataStore by preferencesDataStore("crm_prefs")
