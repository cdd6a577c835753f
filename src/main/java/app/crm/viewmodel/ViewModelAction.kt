/*
 * Invokable action that maps an integer kind onto a view-model operation, so it can be passed
 * wherever a () -> Unit is expected. Sign-out and the secrets fetch run in viewModelScope
 * coroutines, while refresh and sync are called directly.
 */
package app.crm.viewmodel

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

/**
 * kind selects the action: 0 and 1 refresh, 3 and 4 sync, 5 reloads the admin keys' status, and 2 or
 * any other value signs out.
 */
internal class ViewModelAction(
    private val viewModel: CrmViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Sign-out failures are ignored: local state is still reset to SignedOut, with empty
            // contacts and deals and no pending value.
            2 -> { viewModel.viewModelScope.launch {
            runCatching { viewModel.authRepository.signOut() }
            viewModel.loadState.value = LoadStateValue.SignedOut
            viewModel.contactsState.value = emptyList()
            viewModel.dealsState.value = emptyList()
            viewModel.pendingState.value = null
        } }
        0, 1 -> { viewModel.refresh() }
        3 -> { viewModel.sync() }
        4 -> { viewModel.sync() }
        5 -> { viewModel.viewModelScope.launch { viewModel.settingsState.value = viewModel.fourthStore.fetchSecrets() } }
        else -> { viewModel.viewModelScope.launch {
            runCatching { viewModel.authRepository.signOut() }
            viewModel.loadState.value = LoadStateValue.SignedOut
            viewModel.contactsState.value = emptyList()
            viewModel.dealsState.value = emptyList()
            viewModel.pendingState.value = null
        } }
        }
    }
}
