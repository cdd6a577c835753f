/*
 * Holds required strings immutably; as a data class, equality covers every field.
 */
package app.i18n

data class ProfileText(
    val title: String,
    val emailLabel: String,
    val shareWithLabel: String,
    val shareWithHint: String,
    val addEmail: String,
    val save: String,
    val saved: String,
    val removeTip: String,
)
