package app.signin

import androidx.compose.runtime.MutableState

// Clears the loading flag, then stores the loaded value when there is one.
suspend fun StateLoader(
    source: suspend () -> Any?,
    isLoading: MutableState<Boolean>,
    valueState: MutableState<String>
) {
    // A non-null result that is not a String throws here, before isLoading is cleared.
    val value = source.invoke() as String?

    isLoading.value = false

    // A null result clears loading but keeps the previous value.
    if (value != null) {
        valueState.value = value
    }
}
