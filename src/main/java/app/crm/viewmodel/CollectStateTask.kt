/*
 * Copies the auth repository's email into pendingState, keeping the old value if getEmail throws.
 */
package app.crm.viewmodel

internal class CollectStateTask(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: CrmViewModel,
) {
    suspend fun run() {
        val vm = viewModel
        runCatching {
            vm.pendingState.value = vm.authRepository.getEmail()
        }
    }
}
