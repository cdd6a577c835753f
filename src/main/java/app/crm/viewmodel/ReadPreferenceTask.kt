/*
 * Writes to the app's crm DataStore through SetCrmPreferenceContinuation, passing this task's key
 * and ExportServices.languageKey, all inside one edit transaction.
 */
package app.crm.viewmodel

import androidx.datastore.preferences.core.edit

import app.crm.SetCrmPreferenceContinuation
import app.crm.crmDataStore
import app.input.ExportServices

internal class ReadPreferenceTask(private val viewModel: CrmViewModel, private val key: String) {
    suspend fun run() {

            val store = viewModel.resourceStore
            val ctx = store.context
            ctx.crmDataStore.edit { SetCrmPreferenceContinuation(key, ExportServices.languageKey).invoke(it) }

    }
}
