/*
 * Runs Cognito sign-up confirmation or password sign-in on the IO dispatcher, chosen by mode. When
 * built with a holder and a block, it instead calls that block on the holder's value. The holder
 * constructor fixes mode 2, so run on such an instance takes the sign-in branch.
 */
package app.auth

import app.auth2.CognitoRequests
import app.auth2.RequestBodyWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class RequestSuspendTask private constructor(
  private val mode: Int,
  private val holder: kotlin.jvm.internal.Ref.ObjectRef<Any?>?,
  private val block: (suspend (Any?) -> Any?)?,
) {
  constructor(mode: Int) : this(mode, null, null)

  constructor(holder: kotlin.jvm.internal.Ref.ObjectRef<Any?>, block: suspend (Any?) -> Any?) : this(2, holder, block)

  suspend fun run(username: String, password: String): Any? = when (mode) {
    0 -> CognitoRequests().let { api ->
      withContext(Dispatchers.IO) {
        api.call("ConfirmSignUp", buildJsonObject {
          put("ClientId", SignInRepository.clientId)
          put("Username", username)
          // In this mode the password argument carries the confirmation code. The response is
          // dropped and Unit is returned.
          put("ConfirmationCode", password)
        })
      }
      Unit
    }

    else -> CognitoRequests().let { api ->
      withContext(Dispatchers.IO) {
        api.call("InitiateAuth", buildJsonObject {
          put("AuthFlow", "USER_PASSWORD_AUTH")
          put("ClientId", SignInRepository.clientId)
          // Every mode other than 0 lands here and returns the InitiateAuth response.
          putJsonObject("AuthParameters", RequestBodyWriter(username, 1, password))
        })
      }
    }
  }

  // Аргументы не используются; блок получает значение из holder.
  suspend fun runOnHolder(first: Any?, second: Any?) {
    // Works only on an instance from the holder constructor. Otherwise both fields are null and !!
    // throws NullPointerException. The element is read when this is called, not at construction.
    block!!(holder!!.element)
  }
}
