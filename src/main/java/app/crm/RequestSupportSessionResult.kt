/*
 * Serializable result whose three fields default to empty or zero when absent.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class RequestSupportSessionResult(
    val handoffCode: String = "",
    val expiresAt: Long = 0L,
    val sessionId: String = "",
)
