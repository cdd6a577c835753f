package app.auth3

import android.app.Activity
import androidx.compose.runtime.MutableState
import app.passkey.PasskeyClient2
import app.passkey.PasskeyManager
import java.util.concurrent.CancellationException

/**
 * Runs the passkey step for [accountId], then calls [onSuccess].
 * Errors other than cancellation are mapped into [errorState];
 * [loading] is always reset at the end.
 */
internal suspend fun PasskeyLoginCoroutine(
    authenticator: PasskeyManager,
    activity: Activity,
    accountId: String,
    onSuccess: () -> Unit,
    errorMapper: ErrorMapper,
    errorState: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        val client = PasskeyClient2(activity)
        authenticator.dismissOffer(client, null, accountId)
        // An Exception from onSuccess is also caught and mapped into errorState.
        onSuccess()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorState.value = errorMapper.map(e)
    } finally {
        // This also runs on cancellation.
        loading.value = false
    }
}
