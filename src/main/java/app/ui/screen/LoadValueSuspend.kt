/*
 * Suspend function object that passes the current input text to the view model's clients source
 * printFlyer, stores a blank result as null and any other result as output, and then clears the
 * loading flag.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope

class LoadValueSuspend(
    private val viewModel: CrmViewModel,
    private val inputState: MutableState<String>,
    private val outputState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val input = inputState.value
        val s = viewModel.clientsSource.printFlyer(input)
        outputState.value = if (s.isBlank()) null else s
        loadingState.value = false
    }
}
