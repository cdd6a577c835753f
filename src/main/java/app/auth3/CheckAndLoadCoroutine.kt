/*
 * Checks passkey availability into Compose state and, only when the answer is AVAILABLE, fetches
 * the account into a second state.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.passkey.PasskeyAvailability
import app.passkey.PasskeyManager

class CheckAndLoadCoroutine(
    private val checker: PasskeyManager,
    private val available: MutableState<Boolean?>,
    private val loaded: MutableState<String>,
) {
    suspend fun run() {
        available.value = checker.checkAvailability() == PasskeyAvailability.AVAILABLE
        // When passkeys are unavailable, loaded is not touched, so it keeps whatever value it held
        // before.
        if (available.value != true) return
        // Any failure while fetching the account leaves an empty string.
        loaded.value = try {
            checker.fetchAccount()
        } catch (e: Throwable) {
            ""
        }
    }
}
