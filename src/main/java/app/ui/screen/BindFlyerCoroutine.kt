/*
 * Binds a flyer to a client through the view model's clients source, then reports the result
 * through shared Compose states. The loading flag is cleared either way and a success or error
 * message is set. On success, the client's flyer list is reloaded in a new coroutine on the given
 * scope, so bindFlyer returns without waiting for that reload.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.FlyerSummary
import app.crm.viewmodel.CrmViewModel
import app.i18n.FlyersText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun bindFlyer(
    strings: FlyersText,
    flyerId: String,
    viewModel: CrmViewModel,
    clientId: String,
    clientName: String,
    isLoading: MutableState<Boolean>,
    message: MutableState<Pair<Boolean, String>?>,
    input: MutableState<String?>,
    coroutineScope: CoroutineScope,
    flyers: MutableState<List<FlyerSummary>>
) {
	// Any Throwable thrown by bindFlyer, other than cancellation, ends up as the bindError message.
	try {
        viewModel.clientsSource.bindFlyer(flyerId, clientId, clientName)
        true
    } catch (e: CancellationException) {
        // Rethrowing lets cancellation of the calling coroutine go on as normal; otherwise it
        // would be caught below and shown as a bind error.
        throw e
    } catch (_: Throwable) { false }.let { success ->
        isLoading.value = false
        if (success) {
            message.value = Pair(
                true,
                "${strings.bindSuccess}: $flyerId"
            )
            // On success the input is reset to an empty string, not to null.
            input.value = ""
            coroutineScope.launch {
                ListLoadCoroutine(
                    viewModel,
                    clientId,
                    flyers
                ).load()
            }
        } else {
            message.value = Pair(
                false,
                strings.bindError
            )
        }
    }
}
