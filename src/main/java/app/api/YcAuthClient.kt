/*
 * Refreshes a session by posting the refresh token as JSON to the brand's /auth/refresh path and
 * parsing the reply into tokens for that same brand.
 */
package app.api

import app.auth2.AuthChallenge
import app.brand.BrandHolder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Token refresh against a YC brand's own backend. */
class YcAuthClient(private val brand: BrandHolder) {
    private val api = ApiClient(brand)

    suspend fun refresh(refreshToken: String): AuthChallenge {
        val body = buildJsonObject { put("refreshToken", refreshToken) }
        return AuthResponses.parseAuthResult(api.postRequestAsync("/auth/refresh", body.toString()), brand)
    }
}
