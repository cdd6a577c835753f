package app.i18n

/**
 * Carries eleven required string values as one data class whose vals cannot be reassigned;
 * componentN functions follow declaration order.
 */
data class FlyerDesignStrings(
    val title: String, val language: String, val allocate: String,
    val allocated: String, val contactPhone: String, val contactEmail: String,
    val contactWebsite: String, val contactTelegram: String, val saveContact: String,
    val saved: String, val exportPdf: String,
)
