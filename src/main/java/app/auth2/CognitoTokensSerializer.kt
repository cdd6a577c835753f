package app.auth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays the same if the class is renamed, and absent optional keys decode to their
 * defaults.
 */
@Serializable
@SerialName("com.lanmevia.auth.aws.CognitoTokens")
internal data class CognitoTokens(
    val idToken: String,
    val accessToken: String,
    val refreshToken: String? = null,
    val clientId: String = "YOUR_COGNITO_CLIENT_ID",
    val userPoolId: String = "YOUR_COGNITO_USER_POOL_ID",
    val circuit: String? = null,
    val brandDomain: String? = null,
    val dormant: Boolean = false,
)
