package app.auth2

import app.brand.AuthProvider
import app.brand.Brand
import app.brand.Brands
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays the same if the class is renamed, and absent optional keys decode to their
 * defaults.
 */
@Serializable
@SerialName("com.lanmevia.auth.aws.CognitoTokens")
data class AuthChallenge(
    val idToken: String,
    val accessToken: String,
    val refreshToken: String? = null,
    val clientId: String = "YOUR_COGNITO_CLIENT_ID",
    val userPoolId: String = "YOUR_COGNITO_USER_POOL_ID",
    val circuit: String? = null,
    val brandDomain: String? = null,
    val dormant: Boolean = false,
) {
    /** Tokens without a provider count as AWS. */
    val provider: AuthProvider get() = AuthProvider.fromWire(circuit) ?: AuthProvider.AWS

    /** Tokens without a known brand belong to the default brand. */
    val brand: Brand get() = brandDomain?.let { Brands.byKey(it) } ?: Brands.DEFAULT

    /** True when the id token's "exp" (epoch seconds) is not after [nowSeconds], or cannot be read. */
    fun isExpired(nowSeconds: Long): Boolean {
        val exp = TokenClaims.readClaim(idToken, "exp")?.toLongOrNull() ?: return true
        return exp <= nowSeconds
    }

    /** Refreshed tokens keep the refresh token, client, pool, provider and brand of [previous]. */
    fun mergeWith(previous: AuthChallenge): AuthChallenge = copy(
        refreshToken = refreshToken ?: previous.refreshToken,
        clientId = previous.clientId,
        userPoolId = previous.userPoolId,
        circuit = previous.circuit,
        brandDomain = previous.brandDomain,
    )
}
