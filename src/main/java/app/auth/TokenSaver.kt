/*
 * Runs a two-step Cognito custom authentication exchange. It first starts the flow with the key as
 * user name. It then answers the returned challenge with that reply's Session and responses that
 * RequestBodyWriter builds from the user name and sessionKey. Both calls run on the IO dispatcher,
 * one after the other, and the raw challenge reply is returned.
 */
package app.auth

import app.auth2.CognitoRequests
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class TokenSaver(private val variant: Int) {
    suspend operator fun invoke(key: String, sessionKey: String): Any? {
        val liveClients = CognitoRequests()
        val firstResponse =
            withContext(Dispatchers.IO) {
                liveClients.call("InitiateAuth", buildJsonObject {
                    put("AuthFlow", "CUSTOM_AUTH")
                    put("ClientId", "YOUR_COGNITO_APP_CLIENT_ID")
                    putJsonObject("AuthParameters") { put("USERNAME", key) }
                })
            }
        val challengeResponse =
            withContext(Dispatchers.IO) {
                liveClients.call("RespondToAuthChallenge", buildJsonObject {
                    put("ChallengeName", "CUSTOM_CHALLENGE")
                    put("ClientId", "YOUR_COGNITO_APP_CLIENT_ID")
                    // Throws if the first reply lacks a primitive Session value, since the
                    // challenge call cannot be built without it.
                    put("Session", firstResponse["Session"]!!.jsonPrimitive.content)
                    // Without a user name in the response the entered key is used instead.
                    val userName = firstResponse["ChallengeParameters"]?.jsonObject?.get("USERNAME")?.jsonPrimitive?.content
                    putJsonObject("ChallengeResponses", app.auth2.RequestBodyWriter(userName ?: key, 2, sessionKey))
                })
            }
        return challengeResponse
    }
}
