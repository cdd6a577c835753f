package app.auth

import app.auth2.CognitoRequests
import app.auth2.ConfirmForgotPasswordAction
import app.auth2.SoftwareTokenMfaAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PairedSuspendTask(private val mode: Int) {

  /**
   * Argument roles depend on mode. Mode 0 passes password, token, sessionTicket in that order;
   * otherwise they are email, code and new password.
   */
  suspend fun run(token: String, password: String, sessionTicket: String): Any? = when (this.mode) {
    0 -> CognitoRequests(1).let { api ->
      withContext(Dispatchers.IO) {
        SoftwareTokenMfaAction.softwareTokenMfaAction(api, password, token, sessionTicket)
      }
    }

    else -> CognitoRequests(1).let { api ->
      withContext(Dispatchers.IO) {
        ConfirmForgotPasswordAction.confirmForgotPasswordAction(
          api = api,
          email = token,
          confirmationCode = password,
          newPassword = sessionTicket,
        )
      }
      Unit
    }
  }
}
