package app.crm

import kotlinx.serialization.Serializable

/**
 * A support session record as sent by the backend. Every field is optional
 * on the wire and falls back to its default.
 */
@Serializable
data class SupportSessionRecord(
    val sessionId: String = "",
    val targetOwnerId: String = "",
    val actorSub: String = "",
    val actorEmail: String = "",
    val scope: String = "read",
    val status: String? = null,
    val issuedAt: String = "",
    val expiresAt: String? = null,
    val endedAt: String? = null,
    val businessName: String? = null,
    val eventCount: Int? = null,
) {
    /** An active session with `manage` scope; the actor fields stay empty. */
    constructor(
        sessionId: String,
        targetOwnerId: String,
        issuedAt: String,
    ) : this(
        sessionId = sessionId,
        targetOwnerId = targetOwnerId,
        scope = "manage",
        status = "active",
        issuedAt = issuedAt,
    )
}
