/*
 * Exchanges an identity id and a login token for temporary storage credentials. It posts a
 * GetCredentialsForIdentity request through the client and builds the Logins map with
 * RequestBodyWriter kind 0. A non-success response is passed to CognitoResponses.throwError;
 * otherwise the four credential fields are read from the parsed body.
 */
package app.auth2

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class GetCredentialsForIdentityAction(
  private val client: CognitoRequests,
  private val identityId: String,
  private val loginsProvider: String,
  private val token: String,
) : suspend (CoroutineScope) -> StorageCredentials {
  override suspend fun invoke(scope: CoroutineScope): StorageCredentials {
    val body = buildJsonObject {
      put("IdentityId", identityId)
      putJsonObject("Logins", RequestBodyWriter(loginsProvider, 0, token))
    }
    client.post("GetCredentialsForIdentity", body).use {
      if (!it.isSuccessful) CognitoResponses.throwError(it)
      // A missing Credentials object, or any missing field below it, throws NullPointerException
      // through the !! operator.
      val creds = CognitoResponses.parseBody(it)["Credentials"]!!.jsonObject
      val accessKeyId = creds["AccessKeyId"]!!.jsonPrimitive.content
      val secretKey = creds["SecretKey"]!!.jsonPrimitive.content
      val sessionToken = creds["SessionToken"]!!.jsonPrimitive.content
      val expiration = creds["Expiration"]!!.jsonPrimitive.content.toDouble().toLong()
      return StorageCredentials(
        expiration,
        accessKeyId,
        secretKey,
        sessionToken,
      )
    }
  }
}
