package app.i18n

/** Texts of the client's Accounts tab: linking an account to the client by its 7-character code. */
data class ClientLinkTexts(
    val searchTitle: String, val searchHint: String, val search: String, val searching: String,
    val invalidCode: String, val notFound: String, val resultsTitle: String, val noResults: String,
    val confirmTitle: String, val confirm: String, val linked: String, val linkFailed: String,
) {
    /** The confirmation question for the account holder [name]. */
    fun confirmMessage(name: String): String = "$confirmTitle: $name?"
}
