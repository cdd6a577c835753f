/*
 * Holds one CRM client record as a kotlinx.serialization data class, with contact channels,
 * location, sales status, admin codes, photos and timestamps. Every property has a default, so a
 * payload may omit any field, and gmapsData is kept as an untyped JsonElement tree rather than a
 * fixed class.
 */
package app.crm

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Absent fields decode to their defaults: an empty id and name, status LEAD, and null for
 * everything else.
 */
@Serializable
data class CrmClient(
    val id: String = "",
    val name: String = "",
    val contactName: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val whatsapp: String? = null,
    val facebook: String? = null,
    val instagram: String? = null,
    val webLinks: List<String>? = null,
    val contacts: List<CrmContact>? = null,
    val city: String? = null,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val status: String = "LEAD",
    val services: List<String>? = null,
    val nextContactAt: String? = null,
    val lastContactAt: String? = null,
    val notes: String? = null,
    val ownerSub: String? = null,
    val adminCode: String? = null,
    val adminCodes: List<AdminCodeRecord>? = null,
    val photos: List<ClientPhoto>? = null,
    val tags: List<String>? = null,
    val deliveryLinks: Map<String, String>? = null,
    val gmapsData: JsonElement? = null,
    val googleTypes: List<String>? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
