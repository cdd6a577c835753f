/*
 * Holds sixteen required string values in one data class; two instances with equal text compare
 * equal.
 */
package app.i18n

/**
 * Every parameter is a String with no default, so positional calls can silently swap values; named
 * arguments keep them matched.
 */
data class CreateClientStrings(
    val title: String, val fieldName: String, val fieldContactName: String,
    val fieldPhone: String, val fieldEmail: String, val fieldWhatsApp: String,
    val fieldFacebook: String, val fieldInstagram: String,
    val fieldCity: String, val fieldAddress: String,
    val fieldCoords: String, val fieldServices: String, val fieldStatus: String,
    val fieldNotes: String, val nameRequired: String, val errorSave: String,
)
