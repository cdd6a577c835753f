/*
 * Serializable event record whose fields are all optional strings that default to null.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class FlyerEvent(
    val ts: String? = null,
    val type: String? = null,
    val role: String? = null,
    val app: String? = null,
    val lang: String? = null,
)
