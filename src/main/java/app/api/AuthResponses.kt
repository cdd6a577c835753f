/*
 * Maps raw API replies into app types. parseError reads optional "code" and "error" fields from an
 * error body to build an AuthException. parseAuthResult copies the tokens from a successful
 * AuthenticationResult into an AuthChallenge tagged with the brand name.
 */
package app.api

import app.auth2.AuthChallenge
import app.brand.AuthProvider
import app.brand.BrandHolder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object AuthResponses {
    val json = JsonSettings.DEFAULT

    fun parseError(status: Int, body: String): AuthException {
        // A body that cannot be parsed, or is not a JSON object, gives null here, so the code is
        // empty and the message falls back to "HTTP <status>".
        val j = runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
        val code = (j?.get("code") as? JsonPrimitive)?.content?.trim() ?: ""
        val message = (j?.get("error") as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotEmpty() }
            ?: "HTTP $status"
        
        // Status 429 wins over any body code: a 429 carrying code "invalid_pin" still yields
        // too_many_requests.
        if (status == 429) return AuthException(message, status)
        
        // Any non-empty code, listed or not, is kept as is; only an empty code is replaced, so
        // status 503 with no code gives "http_503".
        return when (code) {
            "user_not_found", 
            "user_disabled", 
            "invalid_credentials", 
            "login_code_inactive", 
            "invalid_pin", 
            "pin_required", 
            "expired_code", 
            "invalid_token", 
            "too_many_requests" -> AuthException(code, message)
            else -> AuthException(code.ifEmpty { "http_$status" }, message)
        }
    }

    fun parseAuthResult(ar: JsonObject, cfg: BrandHolder): AuthChallenge {
        // Passing status 200 makes these errors carry code invalid_response.
        val r = (ar["AuthenticationResult"] ?: throw AuthException(
            "missing AuthenticationResult",
            200
        )).jsonObject
        val idToken = r["IdToken"]?.jsonPrimitive?.content
        val accessToken = r["AccessToken"]?.jsonPrimitive?.content
        
        // Both tokens must be present and non-blank, while a blank refresh token is simply treated
        // as absent.
        if (idToken.isNullOrBlank() || accessToken.isNullOrBlank()) {
            throw AuthException("auth result without tokens", 200)
        }
        
        val refreshToken = r["RefreshToken"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
        
        // For a brand named "acme", clientId and userPoolId both become "yc:acme".
        return AuthChallenge(
            idToken = idToken,
            accessToken = accessToken,
            refreshToken = refreshToken,
            clientId = "yc:" + cfg.name,
            userPoolId = "yc:" + cfg.name,
            circuit = AuthProvider.YC.wireName,
            brandDomain = cfg.name,
        )
    }
}
