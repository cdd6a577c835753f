/*
 * Runs as a coroutine block that asks the view model to delete the client named by query, and
 * calls onMatch only when deleteClient returns true.
 */
package app.ui.screen

import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope

class ConditionalInvokeCoroutine(
    val repository: CrmViewModel,
    val query: String,
    val onMatch: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (repository.deleteClient(query)) {
            onMatch()
        }
    }
}
