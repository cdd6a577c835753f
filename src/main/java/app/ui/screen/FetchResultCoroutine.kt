package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks up the flyer for inputText. If a usable client id comes back, it fills result. Otherwise
 * it starts a binding attempt.
 */
internal suspend fun fetchResult(
    inputText: String,
    viewModel: CrmViewModel,
    initialStatus: String,
    isLoading: MutableState<Boolean>,
    result: MutableState<Pair<String, String>?>,
    error: MutableState<Pair<Boolean, String>?>,
    coroutineScope: CoroutineScope,
    strings: FlyersText,
    flyersApiReady: String,
    progress: MutableState<String?>,
    list: MutableState<List<FlyerSummary>>
) {
    // Any exception from fetchFlyer becomes null, so a failed fetch takes the same binding path as
    // an unbound client.
    val flyer = runCatching { viewModel.clientsSource.fetchFlyer(inputText) }.getOrNull()

    // A blank client id, or one equal to initialStatus, counts as having no client.
    val clientName = flyer
        ?.meta
        ?.clientId
        ?.takeIf { it.isNotBlank() && it != initialStatus }

    val displayName = flyer?.meta?.clientName

    isLoading.value = false

    // Prefers the display name and falls back to the raw client id when the name is null or blank.
    if (clientName != null) {
        result.value = Pair(
            inputText,
            if (!displayName.isNullOrBlank()) displayName else clientName
        )
    } else {
        // Loading is turned back on and any old error is cleared before binding starts.
        isLoading.value = true
        error.value = null
        coroutineScope.launch {
            testConnection(
                strings,
                inputText,
                viewModel,
                initialStatus,
                flyersApiReady,
                isLoading,
                error,
                progress,
                coroutineScope,
                list
            )
        }
    }
}
