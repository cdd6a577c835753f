package app.auth

import app.auth2.AuthException
import app.crm.viewmodel.ClientRouteArgs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.IOException

/** Headless auth-error recovery: holds the breadcrumb and resolves OTP submits. */
class AuthFlowController {

    /**
     * Null means no breadcrumb is held, and every submit then resolves to Expired.
     */
    val challenge = MutableStateFlow<Breadcrumb?>(null)
    val stateFlow = challenge.asStateFlow()

    /**
     * Submits [otp] against the held breadcrumb and maps the result: Continue clears the
     * breadcrumb, passes the result to [action] and returns [AuthSignInResult.Verifying];
     * Delete maps its typed error; Cancel or no held breadcrumb → [AuthSignInResult.Expired].
     */
    @Suppress("CyclomaticComplex")
    suspend fun resolveAuthError(
        repo: SignInRepository,
        otp: String,
        action: suspend (ClientRouteArgs.Continue) -> Unit,
    ): AuthSignInResult {
        // With nothing held, the repository is never called.
        val held = challenge.value ?: return AuthSignInResult.Expired
        return when (val result = repo.submitOtp(held, otp)) {
            is ClientRouteArgs.Continue -> {
                // The breadcrumb is cleared before action runs, so it is gone even if action
                // throws and cannot be submitted twice.
                challenge.value = null
                action(result)
                AuthSignInResult.Verifying
            }
            is ClientRouteArgs.Delete -> when ((result.error as? AuthException)?.errorType) {
                "CodeMismatchException" -> AuthSignInResult.WrongCode
                "ExpiredCodeException", "NotAuthorizedException" -> AuthSignInResult.Expired
                "InternalErrorException" -> AuthSignInResult.NoNetwork
                else -> when (val error = result.error) {
                    is AuthException -> if (error.errorType.startsWith("HTTP 5")) {
                        // Reached only for error types not named above. A type starting with HTTP
                        // 5 maps to NoNetwork, and any other AuthException maps to Failed.
                        AuthSignInResult.NoNetwork
                    } else {
                        AuthSignInResult.Failed
                    }
                    is IOException -> AuthSignInResult.NoNetwork
                    else -> AuthSignInResult.Failed
                }
            }
            is ClientRouteArgs.Cancel -> AuthSignInResult.Expired
        }
    }
}
