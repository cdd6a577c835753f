/*
 * Serializable record of one client interaction: type defaults to "NOTE", the ids and occurredAt
 * default to empty strings, and all other fields default to null.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class CrmInteraction(
    val id: String = "",
    val clientId: String = "",
    val type: String = "NOTE",
    val summary: String? = null,
    val previousStatus: String? = null,
    val newStatus: String? = null,
    val occurredAt: String = "",
    val createdBySub: String? = null,
    val createdByEmail: String? = null,
    val createdAt: String? = null,
) { companion object }
