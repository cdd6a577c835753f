package app.auth

import app.auth2.CognitoRequests
import app.auth2.ForgotPasswordAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StringSuspendTask {

  /**
   * The result is discarded, and any exception from the action reaches the caller.
   */
  suspend fun run(username: String) {
    CognitoRequests(1).let { api ->
      withContext(Dispatchers.IO) {
        ForgotPasswordAction.forgotPasswordAction(api = api, email = username)
      }
    }
  }
}
