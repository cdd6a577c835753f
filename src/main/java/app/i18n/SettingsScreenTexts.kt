package app.i18n

/** UI strings of the Settings screen. */
data class SettingsScreenTexts(
    val title: String,
    val language: String,
    val keysTitle: String,
    val keysHint: String,
    val rotate: String,
    val rotated: String,
    val notAuthorized: String,
)
