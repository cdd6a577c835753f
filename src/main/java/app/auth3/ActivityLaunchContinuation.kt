/*
 * Calls the manager's dismissOffer with a PasskeyClient2 built on the activity, no label and the
 * URL as device name, then posts a non-error success notice.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.passkey.PasskeyClient2
import app.passkey.PasskeyManager
import android.app.Activity

/**
 * Runs the passkey request for [activity] and posts a success notice afterwards.
 */
class ActivityLaunchContinuation(
    private val repository: PasskeyManager,
    private val activity: Activity,
    private val shareUrl: String,
    private val errorMapper: ErrorMapper,
    private val resultState: MutableState<PasskeyNotice?>,
) {
    suspend operator fun invoke() {
        repository.dismissOffer(
            client = PasskeyClient2(activity),
            label = null,
            deviceName = shareUrl,
        )
        // Reached only when dismissOffer returns normally; if it throws, no success notice is
        // written and the exception leaves invoke.
        resultState.value = PasskeyNotice(
            error = false,
            text = errorMapper.successText,
            reauth = false,
        )
    }
}
