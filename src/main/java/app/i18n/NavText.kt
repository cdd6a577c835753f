package app.i18n

/** Navigation labels. */
data class NavText(
    val clients: String,
    val pipeline: String,
    val deals: String,
    val reports: String,
    val map: String,
    val codes: String,
    val flyer: String,
    val flyers: String,
    val businessCards: String,
    val profile: String,
    val settings: String,
    val signOut: String,
    val language: String,
    val more: String
)
