package app.auth3

import androidx.compose.runtime.MutableState
import app.auth.AuthSignInResult
import kotlinx.coroutines.CancellationException

/**
 * Submits the entered code and maps the result to the message shown on
 * the TOTP step. Any thrown error other than cancellation counts as [AuthSignInResult.Failed].
 */
internal suspend fun TotpVerifyCoroutine(
    strings: TotpStepStrings,
    verifier: suspend (String) -> AuthSignInResult,
    codeState: MutableState<String>,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    verified: MutableState<Boolean>
) {
    val result = try {
        verifier(codeState.value)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AuthSignInResult.Failed
    }
    // Loading ends for every outcome, including Verifying, before any message is set.
    loading.value = false
    when (result) {
        // Verifying locks the step and changes neither the code nor the message, so an earlier
        // error message stays shown.
        AuthSignInResult.Verifying -> verified.value = true
        AuthSignInResult.WrongCode -> {
            // Clear the field for the next attempt.
            codeState.value = ""
            errorMessage.value = strings.wrongCode
        }
        // Unlike a wrong code, expired, no-network and failed results keep the entered code in the
        // field.
        AuthSignInResult.Expired -> {
            errorMessage.value = strings.expired
        }
        AuthSignInResult.NoNetwork -> {
            errorMessage.value = strings.noNetwork
        }
        AuthSignInResult.Failed -> {
            errorMessage.value = strings.failed
        }
        else -> Unit
    }
}
