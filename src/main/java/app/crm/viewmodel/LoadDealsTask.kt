package app.crm.viewmodel

import app.crm.CrmDeal
import app.crm.DealsFetchContinuation

import kotlinx.serialization.builtins.ListSerializer

internal class LoadDealsTask(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: CrmViewModel,
) {
    suspend fun run() {
        val vm = viewModel
        vm.savingState.value = true
        // Clears the previous error before fetching, so an old message never shows beside the new
        // list.
        vm.selectedState.value = null
        runCatching {
            vm.dealsApi.cache.fetchWithFallback(
                key = "deals:list",
                serializer = ListSerializer(CrmDeal.serializer()),
                fallback = DealsFetchContinuation(vm.dealsApi, null),
            )
        }.onSuccess { all ->
            vm.dealsState.value = all.filter { it.closedAt == null }
        }.onFailure {
            vm.selectedState.value = vm.getLocaleConfig().deals.loadError
            T6.u_2.z(arrayOf<Any>())
        }
        // Reset on both paths because runCatching absorbs the error.
        vm.savingState.value = false
    }
}
