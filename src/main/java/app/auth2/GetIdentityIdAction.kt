/*
 * Looks up the identity id for a pool and a login token by posting a GetId request, with Logins
 * built by RequestBodyWriter kind 0. A non-success response goes to CognitoResponses.throwError,
 * and a missing IdentityId throws through !!.
 */
package app.auth2

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class GetIdentityIdAction(
  private val client: CognitoRequests,
  private val identityPoolId: String,
  private val loginsProvider: String,
  private val token: String,
) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String {
    val body = buildJsonObject {
      put("IdentityPoolId", identityPoolId)
      putJsonObject("Logins", RequestBodyWriter(loginsProvider, 0, token))
    }
    client.post("GetId", body).use {
      if (!it.isSuccessful) CognitoResponses.throwError(it)
      return CognitoResponses.parseBody(it)["IdentityId"]!!.jsonPrimitive.content
    }
  }
}
