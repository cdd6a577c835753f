package app.signin

import app.actions.ActionSlot
import p0.U_2

// Clears the loading flag, then stores the loaded value when there is one.
suspend fun StateLoader(
    source: ActionSlot,
    isLoading: U_2<Boolean>,
    valueState: U_2<String>
) {
    // A non-null result that is not a String throws here, before isLoading is cleared.
    val value = source.invoke() as String?

    isLoading.value = false

    // A null result clears loading but keeps the previous value.
    if (value != null) {
        valueState.value = value
    }
}
