/*
 * Serializable contact record in which only id is required and every other field has a default.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class CrmContact(
    val id: String,
    val name: String? = null,
    val comment: String? = null,
    val primary: Boolean? = null,
    val channels: List<ContactChannel> = emptyList(),
    val createdBy: String? = null,
)
