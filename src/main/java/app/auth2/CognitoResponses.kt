/*
 * Turns Cognito HTTP replies into JSON objects, AuthException errors or token sets, and both
 * failed and successful replies are read through parseBody.
 */
package app.auth2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response

object CognitoResponses {
    private val json = Json { ignoreUnknownKeys = true }

    /** Throws the error of a failed call: errorType is the exception name, e.g. "NotAuthorizedException". */
    fun throwError(response: Response): Nothing {
        // A body that is missing or not JSON gives null here, so the error is still thrown, using
        // the HTTP fallbacks below.
        val body = runCatching { parseBody(response) }.getOrNull()
        // Only the text after the last '#' is kept, so a value ending in #NotAuthorizedException
        // gives NotAuthorizedException. With no readable type, the status code is used instead,
        // giving for example http_400.
        val type = body?.get("__type")?.jsonPrimitive?.content?.substringAfterLast('#')
            ?: "http_${response.code}"
        val message = (body?.get("message") ?: body?.get("Message"))?.jsonPrimitive?.content ?: "HTTP ${response.code}"
        throw AuthException(type, message)
    }

    fun parseBody(response: Response): JsonObject = json.parseToJsonElement(response.body!!.string()).jsonObject

    /** The tokens of an AuthenticationResult issued to [clientId]. */
    fun tokens(response: JsonObject, clientId: String): AuthChallenge {
        val result = response["AuthenticationResult"]?.jsonObject
            ?: throw AuthException("invalid_response", "missing AuthenticationResult")
        return AuthChallenge(
            idToken = result["IdToken"]!!.jsonPrimitive.content,
            accessToken = result["AccessToken"]!!.jsonPrimitive.content,
            refreshToken = result["RefreshToken"]?.jsonPrimitive?.content,
            clientId = clientId,
        )
    }
}
