package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun testConnection(
    strings: FlyersText,
    username: String,
    viewModel: CrmViewModel,
    apiKey: String,
    flyersApiReady: String,
    isLoading: MutableState<Boolean>,
    result: MutableState<Pair<Boolean, String>?>,
    clientName: MutableState<String?>,
    coroutineScope: CoroutineScope,
    list: MutableState<List<FlyerSummary>>
) {
	// Any Throwable thrown by bindFlyer, other than cancellation, ends up as the bindError message.
	try {
        viewModel.clientsSource.bindFlyer(username, apiKey, flyersApiReady)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) { false }.let { success ->
        isLoading.value = false
        if (success) {
            result.value = Pair(
                true,
                "${strings.bindSuccess}: $username"
            )
            // On success clientName is reset to an empty string, not to null.
            clientName.value = ""
            // The list loads in its own coroutine, so this function returns without waiting for
            // it.
            coroutineScope.launch {
                ListLoadCoroutine(
                    viewModel,
                    apiKey,
                    list
                ).load()
            }
        } else {
            result.value = Pair(
                false,
                strings.bindError
            )
        }
    }
}
