/*
 * Loads deals through the data source's cache under the key deals:list, with fetchDeals as the
 * fetch. It keeps only deals whose deletedAt is null in dealsState, and on failure sets
 * selectedState to the localized load error. savingState stays raised for the whole load.
 */
package app.crm.viewmodel

import app.crm.CrmDeal
import app.crm.fetchDeals
import timber.log.Timber

import kotlinx.serialization.builtins.ListSerializer

internal class LoadDealsTask(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: CrmViewModel,
) {
    suspend fun run() {
        val vm = viewModel
        vm.savingState.value = true
        vm.selectedState.value = null
        runCatching {
            vm.dataSource.cache.fetchWithFallback(
                key = "deals:list",
                serializer = ListSerializer(CrmDeal.serializer()),
                fetch = { fetchDeals(vm.dataSource) },
            )
        }.onSuccess { all ->
            vm.dealsState.value = all.filter { it.deletedAt == null }
        }.onFailure {
            vm.selectedState.value = vm.getLocaleConfig().deals.loadError
            Timber.e(it)
        }
        vm.savingState.value = false
    }
}
