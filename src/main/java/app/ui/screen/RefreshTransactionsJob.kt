/*
 * Runs one refresh with a pair of arguments. On success it increments a counter for observers, on
 * error it logs and sets the failure flag, and it clears the loading flag either way.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import timber.log.Timber

suspend fun refreshTransactionsJob(
    action: Pair<String?, String?>?,
    refresh: suspend (String?, String?) -> Any?,
    state: MutableState<Int>,
    failed: MutableState<Boolean>,
    loading: MutableState<Boolean>
) {
    // A null pair counts as a failure, and refresh is never called.
    if (action == null) {
        failed.value = true
        loading.value = false
        return
    }
    val f = runCatching { refresh(action.first, action.second) }
    if (f.isSuccess) {
        state.value = state.value + 1
    }
    if (f.isFailure) {
        Timber.e(f.exceptionOrNull())
        failed.value = true
    }
    loading.value = false
}
