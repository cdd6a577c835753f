package app.auth3

import androidx.compose.runtime.MutableState
import app.passkey.PasskeyList
import app.passkey.PasskeyManager
import java.util.concurrent.CancellationException

/**
 * Loads the passkey list into [sourceState]. On a failure it posts a notice when the error is
 * recoverable, clears the busy flag and keeps the current list.
 */
class QrLoadContinuation(
    private val passkeyManager: PasskeyManager,
    private val errorMapper: ErrorMapper,
    private val enabledState: MutableState<Boolean?>,
    private val busyState: MutableState<Boolean?>,
    private val resultState: MutableState<PasskeyNotice?>,
    private val sourceState: MutableState<PasskeyList?>,
) {
    suspend operator fun invoke() {
        // Only an explicit true runs the load; false and null both return without touching any
        // state.
        if (enabledState.value != true) return
        busyState.value = false
        val source = try {
            passkeyManager.fetchSessionData()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (requestError: Exception) {
            // Unrecoverable errors post no notice but still set the busy flag and keep the list.
            if (errorMapper.isRecoverable(requestError)) {
                resultState.value = PasskeyNotice(
                    error = true,
                    text = errorMapper.messageFor(requestError) ?: errorMapper.genericError,
                    reauth = true,
                )
            }
            busyState.value = true
            // The current list is returned, so the assignment below leaves it unchanged.
            sourceState.value
        }
        sourceState.value = source
    }
}
