package app.crm

import kotlinx.serialization.Serializable

/** A tenant's CRM profile. Every field is optional on the wire. */
@Serializable
data class CrmProfile(
    val sub: String = "",
    val email: String = "",
    val shareWith: List<String> = emptyList(),
    val updatedAt: String? = null,
)
