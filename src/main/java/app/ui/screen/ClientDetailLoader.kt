/*
 * Flags loading while peekSession fills detail from the view model's notes source, then passes tab
 * and save state to loadClient.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.Sync
import app.crm.viewmodel.CrmViewModel
import app.ui2.loadClient

suspend fun ClientDetailLoader(viewModel: CrmViewModel, clientId: String, loading: MutableState<Boolean>, detail: MutableState<Sync?>, tabState: MutableState<Any?>, saveState: MutableState<Any?>) {
	loading.value = true
	detail.value = viewModel.notesSource.peekSession(clientId)
	loading.value = false
	loadClient(viewModel, clientId, tabState, saveState)
}
