/*
 * Sends one of two Cognito requests on the IO dispatcher, chosen by mode. The parameter names fit
 * mode 0 only. Mode 0 answers a SOFTWARE_TOKEN_MFA challenge using the session ticket and returns
 * the response. Any other mode confirms a password reset and returns Unit.
 */
package app.auth

import app.auth2.CognitoRequests
import app.auth2.RequestBodyWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class PairedSuspendTask(private val mode: Int) {

  suspend fun run(token: String, password: String, sessionTicket: String): Any? = when (this.mode) {
    0 -> CognitoRequests().let { api ->
      withContext(Dispatchers.IO) {
        api.call("RespondToAuthChallenge", buildJsonObject {
          put("ChallengeName", "SOFTWARE_TOKEN_MFA")
          put("ClientId", SignInRepository.clientId)
          put("Session", sessionTicket)
          // The challenge answers are built by RequestBodyWriter from token and password.
          putJsonObject("ChallengeResponses", RequestBodyWriter(token, 3, password))
        })
      }
    }

    else -> CognitoRequests().let { api ->
      withContext(Dispatchers.IO) {
        api.call("ConfirmForgotPassword", buildJsonObject {
          put("ClientId", SignInRepository.clientId)
          // In this mode token is the username, password is the confirmation code and
          // sessionTicket is the new password.
          put("Username", token)
          put("ConfirmationCode", password)
          put("Password", sessionTicket)
        })
      }
      Unit
    }
  }
}
