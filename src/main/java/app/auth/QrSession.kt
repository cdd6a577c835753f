package app.auth

import kotlinx.serialization.Serializable

/**
 * Сессия, полученная через QR-код.
 */
@Serializable
data class QrSession(
    val idToken: String,
    val accessToken: String,
    val refreshToken: String?,
    val userPoolId: String,
    val clientId: String,
    val email: String,
    /** `sub` пользователя. */
    val sub: String,
    val targetPage: String? = null,
    val restrictNavigation: Boolean = false,
    val orderStatusFilter: String? = null,
    val orderStatusFilters: List<String>? = null,
)
