/*
 * Loads clients through the owner's cache under the key clients:list, with FetchClientsSuspend as
 * the fetch, and stores them in contactsState sorted by ClientComparator. busyState stays true for
 * the whole load. userState is cleared first and set to the localized error text on failure.
 */
package app.crm.viewmodel

import app.crm.CrmClient
import app.crm.FetchClientsSuspend
import timber.log.Timber

import kotlinx.serialization.builtins.ListSerializer

internal class LoadClientsTask(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: CrmViewModel,
) {
    suspend fun run() {
        val vm = viewModel
        vm.busyState.value = true
        vm.userState.value = null
        runCatching {
            vm.owner.cache.fetchWithFallback(
                key = "clients:list",
                serializer = ListSerializer(CrmClient.serializer()),
                fetch = { FetchClientsSuspend(vm.owner)() },
            )
        }.onSuccess { list ->
            vm.contactsState.value = list.sortedWith(ClientComparator())
        }.onFailure {
            vm.userState.value = vm.getLocaleConfig().clients.errorLoading
            Timber.e(it)
        }
        // Reached after both success and failure.
        vm.busyState.value = false
    }
}
