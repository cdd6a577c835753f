/*
 * Serializable card details; every field defaults to empty, so absent input decodes as blank
 * values.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class BusinessCardData(
    val name: String = "",
    val title: String = "",
    val phone: String = "",
    val email: String = "",
    val website: String = "",
    val address: String = "",
    val features: List<String> = emptyList(),
)
