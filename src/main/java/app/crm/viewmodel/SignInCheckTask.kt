/*
 * Applies the resource store's language when loading it succeeds, loads the auth session, then
 * sets loadState and starts the session only when signed in.
 */
package app.crm.viewmodel

internal class SignInCheckTask(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: CrmViewModel,
) {
    suspend fun run() {
        val vm = viewModel
        runCatching { vm.resourceStore.loadLanguage() }.getOrNull()?.let { l ->
            vm.language.value = l
        }
        runCatching { vm.authRepository.loadSession() }
        // If hasSession throws, the user is treated as signed out.
        val has = runCatching { vm.authRepository.hasSession() }.getOrDefault(false)
        vm.loadState.value = if (has) LoadStateValue.SignedIn else LoadStateValue.SignedOut
        if (has) vm.startSession()
    }
}
