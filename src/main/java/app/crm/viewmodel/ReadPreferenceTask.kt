package app.crm.viewmodel

import androidx.datastore.preferences.core.edit

import app.crm.PreferenceCollector
import app.crm.userDataStore

internal class ReadPreferenceTask(private val viewModel: CrmViewModel, private val key: String) {
    suspend fun run() {

            val store = viewModel.resourceStore
            val ctx = store.context
            // DataStore applies the whole transform atomically and suspends until it is persisted.
            ctx.userDataStore.edit(PreferenceCollector(key, store, null))

    }
}
