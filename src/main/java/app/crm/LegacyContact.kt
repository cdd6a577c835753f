/*
 * Nullable per-channel contact fields, with web links kept as a list.
 */
package app.crm

internal data class Legacy(
    val contactName: String?,
    val phone: String?,
    val email: String?,
    val whatsapp: String?,
    val facebook: String?,
    val instagram: String?,
    val webLinks: List<String>,
)
