package app.auth

object LoginUrlParser {
    private val CODE_PATTERN = Regex("""[?&]code=([A-Za-z0-9]+)""")
    private val PATH_CODE_PATTERN =
        Regex("""^(?:[a-z]+://)?[a-z0-9][a-z0-9.-]*\.[a-z]{2,}(?::[0-9]+)?/([A-Za-z0-9]+)(?:[/?#]|$)""", RegexOption.IGNORE_CASE)
    private val HOST_PATTERN =
        Regex("""^(?:[a-z]+://)?([a-z0-9][a-z0-9.-]*\.[a-z]{2,})(?::[0-9]+)?(?=[/?#]|$)""", RegexOption.IGNORE_CASE)

    /** Takes the code from a query parameter, then from the first path segment, else uses the whole input. */
    fun parse(raw: String): ExtractedLogin {
        val trimmed = raw.trim()
        // The host is lowercased without its port, and null when the input has no dotted domain.
        val host = HOST_PATTERN.find(trimmed)?.groupValues?.get(1)?.lowercase()
        // A query code wins over a path code, e.g. "x.com/ab12?code=cd34" gives code CD34, host
        // x.com.
        CODE_PATTERN.find(trimmed)?.groupValues?.get(1)?.let { return ExtractedLogin(it.uppercase(), host) }
        PATH_CODE_PATTERN.find(trimmed)?.groupValues?.get(1)?.let { return ExtractedLogin(it.uppercase(), host) }
        return ExtractedLogin(trimmed.uppercase(), host)
    }
}
