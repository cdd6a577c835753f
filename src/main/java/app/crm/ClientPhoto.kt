package app.crm

import kotlinx.serialization.Serializable

/**
 * Only takenBySub may be absent.
 */
@Serializable
data class ClientPhoto(
    val id: String,
    val key: String,
    val takenAt: String,
    val takenBySub: String? = null,
)
