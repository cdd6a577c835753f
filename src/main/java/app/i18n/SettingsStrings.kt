package app.i18n

/** UI strings of the client screens' settings body (ClientsScreenContent's settings kind). */
data class SettingsStrings(
    val language: String,
    val sync: String,
    val syncing: String,
    val lastSync: String,
    val company: String,
    val manager: String,
    val phone: String,
    val email: String,
    val save: String,
    val saving: String,
    val export: String,
)
