package app.auth

import app.auth2.CognitoRequests
import app.auth2.ConfirmSignUpAction
import app.auth2.UserPasswordAuthAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * holder and block are set only by the second constructor, which fixes mode 2. run() treats mode 2
 * like any non-zero mode.
 */
class RequestSuspendTask private constructor(
  private val mode: Int,
  private val holder: androidx.camera.core.impl.w_2?,
  private val block: (suspend (Any?) -> Any?)?,
) {
  constructor(mode: Int) : this(mode, null, null)

  constructor(holder: androidx.camera.core.impl.w_2, block: suspend (Any?) -> Any?) : this(2, holder, block)

  suspend fun run(username: String, password: String): Any? = when (mode) {
    0 -> CognitoRequests(1).let { api ->
      withContext(Dispatchers.IO) {
        ConfirmSignUpAction.confirmSignUpAction(api, username, password)
      }
      Unit
    }

    else -> CognitoRequests(1).let { api ->
      withContext(Dispatchers.IO) {
        UserPasswordAuthAction.userPasswordAuthAction(
          api = api,
          username = username,
          password = password,
        )
      }
    }
  }

  // Аргументы не используются; блок получает значение из holder.
  suspend fun runOnHolder(first: Any?, second: Any?) {
    // Throws if the object was built without holder and block.
    block!!(holder!!.h)
  }
}
