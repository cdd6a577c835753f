package app.ui.screen

import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import androidx.compose.runtime.MutableState

/**
 * Loads the client items for [query] and stores them in [state]; when loading
 * fails, [state] receives an empty list.
 */
class ListLoadCoroutine(
    private val viewModel: CrmViewModel,
    private val query: String,
    private val state: MutableState<List<FlyerSummary>>,
) {
    suspend fun load() {
        // runCatching also catches cancellation, so a cancelled load writes an empty list too,
        // replacing any earlier items.
        state.value = runCatching { viewModel.clientsSource.listClientItems(query) }.getOrElse { emptyList() }
    }
}
