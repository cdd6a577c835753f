package app.auth2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Calls to the Cognito user pool API, or the identity pool API, (JSON 1.1 over HTTPS) at [endpoint]. */
class CognitoRequests(private val endpoint: String = CognitoRequests.endpoint) {

    /** Sends [operation] with [body]; the caller closes the response. */
    fun post(operation: String, body: JsonObject): Response {
        val request = Request.Builder()
            .url(endpoint)
            .header("X-Amz-Target", (if (operation in IDENTITY_OPERATIONS) "AWSCognitoIdentityService." else "AWSCognitoIdentityProviderService.") + operation)
            .post(body.toString().toRequestBody(MEDIA_TYPE))
            .build()
        return LazyClientHolder.client.newCall(request).execute()
    }

    /** Sends [operation] and returns the response body; a Cognito error is thrown as [AuthException]. */
    suspend fun call(operation: String, body: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        post(operation, body).use {
            if (!it.isSuccessful) CognitoResponses.throwError(it)
            CognitoResponses.parseBody(it)
        }
    }

    /** REFRESH_TOKEN_AUTH; the result carries no refresh token, so merge it with the old tokens. */
    suspend fun refresh(clientId: String, refreshToken: String): AuthChallenge {
        val response = call("InitiateAuth", buildJsonObject {
            put("AuthFlow", "REFRESH_TOKEN_AUTH")
            put("ClientId", clientId)
            putJsonObject("AuthParameters") { put("REFRESH_TOKEN", refreshToken) }
        })
        return CognitoResponses.tokens(response, clientId)
    }

    /** The user's attributes by name. */
    suspend fun getUser(accessToken: String): Map<String, String> {
        val response = call("GetUser", buildJsonObject { put("AccessToken", accessToken) })
        return response["UserAttributes"]?.jsonArray.orEmpty().associate {
            val attribute = it.jsonObject
            attribute["Name"]!!.jsonPrimitive.content to attribute["Value"]!!.jsonPrimitive.content
        }
    }

    companion object {
        /** Where requests go; tests point it at a local server. */
        @Volatile
        var endpoint: String = "https://cognito-idp.us-east-1.amazonaws.com/"

        @Volatile
        var identityEndpoint: String = "https://cognito-identity.us-east-1.amazonaws.com/"

        private val IDENTITY_OPERATIONS = setOf("GetId", "GetCredentialsForIdentity")

        private val MEDIA_TYPE = "application/x-amz-json-1.1".toMediaType()
    }
}
