package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks up the flyer [flyerId]. If it is bound to another client, it fills [boundElsewhere] so the
 * user is asked first. Otherwise it starts a binding attempt.
 */
internal suspend fun bindOrConfirmFlyer(
    flyerId: String,
    viewModel: CrmViewModel,
    clientId: String,
    isLoading: MutableState<Boolean>,
    boundElsewhere: MutableState<Pair<String, String>?>,
    message: MutableState<Pair<Boolean, String>?>,
    coroutineScope: CoroutineScope,
    strings: FlyersText,
    clientName: String,
    input: MutableState<String?>,
    flyers: MutableState<List<FlyerSummary>>
) {
    // Any exception from fetchFlyer becomes null, so a failed fetch takes the same binding path as
    // an unbound client.
    val flyer = runCatching { viewModel.clientsSource.fetchFlyer(flyerId) }.getOrNull()

    // A blank client id, or this client's own, counts as having no other client.
    val boundClientId = flyer
        ?.meta
        ?.clientId
        ?.takeIf { it.isNotBlank() && it != clientId }

    val displayName = flyer?.meta?.clientName

    isLoading.value = false

    // Prefers the display name and falls back to the raw client id when the name is null or blank.
    if (boundClientId != null) {
        boundElsewhere.value = Pair(
            flyerId,
            if (!displayName.isNullOrBlank()) displayName else boundClientId
        )
    } else {
        // Loading is turned back on and any old error is cleared before binding starts.
        isLoading.value = true
        message.value = null
        coroutineScope.launch {
            bindFlyer(
                strings,
                flyerId,
                viewModel,
                clientId,
                clientName,
                isLoading,
                message,
                input,
                coroutineScope,
                flyers
            )
        }
    }
}
