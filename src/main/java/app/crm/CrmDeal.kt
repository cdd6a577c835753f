package app.crm

import kotlinx.serialization.Serializable

/** Deal record of the CRM. */
@Serializable
data class CrmDeal(
    val id: String = "",
    val clientId: String = "",
    val clientName: String? = null,
    val title: String = "",
    val stage: String = "NEW",
    val amount: Double? = null,
    val currency: String? = null,
    val probability: Int = 50,
    val expectedCloseAt: String? = null,
    val services: List<String>? = null,
    val brand: String? = null,
    val lostReason: String? = null,
    val notes: String? = null,
    val history: List<DealHistoryEntry>? = null,
    val ownerSub: String? = null,
    val ownerEmail: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val wonAt: String? = null,
    val lostAt: String? = null,
    val deletedAt: String? = null,
)
