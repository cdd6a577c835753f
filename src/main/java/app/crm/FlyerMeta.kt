package app.crm

import kotlinx.serialization.Serializable

/** Metadata of a flyer bound to a client. */
@Serializable
data class FlyerMeta(
    val flyerId: String? = null,
    val clientId: String? = null,
    val clientName: String? = null,
    val boundAt: String? = null,
    val lang: String? = null,
)
