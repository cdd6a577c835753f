/*
 * Runs a passkey request with a client built on the given Activity and stores the request's
 * result. The busy flag is cleared in every case, including when the request throws or is
 * cancelled.
 */
package app.auth3

import android.app.Activity
import androidx.compose.runtime.MutableState
import app.passkey.PasskeyClient2

class PasskeyRequestCoroutine(
    private val request: suspend (app.passkey.PasskeyClient2) -> String?,
    private val activity: Activity,
    private val result: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            result.value = request(PasskeyClient2(activity))
        } finally {
            busy.value = false
        }
    }
}
