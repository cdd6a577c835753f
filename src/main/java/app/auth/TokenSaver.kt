package app.auth

import app.auth2.CognitoRequests
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenSaver(private val variant: Int) {
    suspend operator fun invoke(key: String, sessionKey: String): Any? {
        val liveClients = CognitoRequests(1)
        // Both network calls run on the IO dispatcher, so the suspending caller's thread is not
        // blocked.
        val firstResponse =
            withContext(Dispatchers.IO) {
                app.auth2.CustomAuthAction("YOUR_COGNITO_APP_CLIENT_ID", key)
            }
        // The challenge step needs the session from the first response, so these calls must stay
        // in this order.
        val challengeResponse =
            withContext(Dispatchers.IO) {
                app.auth2.CustomChallengeAction(
                    "YOUR_COGNITO_APP_CLIENT_ID",
                    cognitoResponse = firstResponse.session,
                    // Without a user name in the response the entered key is used instead.
                    userSessionVal = firstResponse.username ?: key,
                    sessionKeyVal = sessionKey,
                )
            }
        return challengeResponse
    }
}
