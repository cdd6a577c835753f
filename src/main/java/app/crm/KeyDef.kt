/*
 * Pairs a field name with its title, description, placeholder text and multiline flag.
 */
package app.crm

data class KeyDef(
    val field: String,
    val title: String,
    val description: String,
    val placeholder: String,
    val multiline: Boolean
)
