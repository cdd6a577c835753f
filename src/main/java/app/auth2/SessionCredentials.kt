package app.auth2

import kotlinx.serialization.Serializable

/**
 * The scoped credentials the session broker returns.
 */
@Serializable
data class SessionCredentials(
	val accessKeyId: String = "",
	val secretAccessKey: String = "",
	val sessionToken: String = "",
	val expiration: String? = null,
)
