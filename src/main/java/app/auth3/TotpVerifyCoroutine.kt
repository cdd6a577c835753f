package app.auth3

import androidx.compose.runtime.MutableState
import app.auth.ExpiredResult
import app.auth.FailedResult
import app.auth.NoNetworkResult
import app.auth.VerifyResult
import app.auth.VerifyingResult
import app.auth.WrongCodeResult

/**
 * Submits the entered code and maps the result to the message shown on
 * the TOTP step. Any thrown error counts as [FailedResult].
 */
internal suspend fun TotpVerifyCoroutine(
    strings: TotpStepStrings,
    verifier: suspend (String) -> VerifyResult,
    codeState: MutableState<String>,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    verified: MutableState<Boolean>
) {
    val result = try {
        verifier(codeState.value)
    } catch (e: Throwable) {
        FailedResult
    }
    // Loading ends for every outcome, including VerifyingResult, before any message is set.
    loading.value = false
    when (result) {
        // VerifyingResult changes neither the code nor the message, so an earlier error message
        // stays shown.
        VerifyingResult -> Unit
        WrongCodeResult -> {
            // Clear the field for the next attempt.
            codeState.value = ""
            errorMessage.value = strings.wrongCode
        }
        // Unlike a wrong code, expired, no-network and failed results keep the entered code in the
        // field.
        ExpiredResult -> {
            errorMessage.value = strings.expired
        }
        NoNetworkResult -> {
            errorMessage.value = strings.noNetwork
        }
        FailedResult -> {
            errorMessage.value = strings.failed
        }
        else -> Unit
    }
}
