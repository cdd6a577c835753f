package app.signin

import androidx.compose.runtime.MutableState

// Clears the loading flag, then stores the loaded value when there is one.
suspend fun StateLoader(
    source: suspend () -> Any?,
    isLoading: MutableState<Boolean>,
    valueState: MutableState<String>
) {
    // A non-null result that is not a String throws here, after isLoading is cleared.
    val value = try {
        source.invoke() as String?
    } finally {
        isLoading.value = false
    }

    // A null result clears loading but keeps the previous value.
    if (value != null) {
        valueState.value = value
    }
}
