/*
 * Starts a Cognito password reset for the given username by sending ForgotPassword on the IO
 * dispatcher. The response is discarded and nothing is returned.
 */
package app.auth

import app.auth2.CognitoRequests
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StringSuspendTask {

  suspend fun run(username: String) {
    CognitoRequests().let { api ->
      withContext(Dispatchers.IO) {
        api.call("ForgotPassword", buildJsonObject { put("ClientId", SignInRepository.clientId); put("Username", username) })
      }
    }
  }
}
