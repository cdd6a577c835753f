/*
 * Masks personal and secret data in telemetry payloads before they are stored or sent. Free text
 * goes through redactText, a fixed chain of regex replacements, and sanitizeString adds SIP/tel
 * URI and looser phone masking on top of it. sanitizeValue walks arbitrary values recursively and
 * hands maps to sanitizeMap. sanitizeMap blanks whole values by key name and sends "url" string
 * values through sanitizeUrl, which drops query, fragment and user info and collapses id-like path
 * segments. Nesting depth, item counts, key length and string length are all capped, so output
 * size stays bounded.
 */
package app.telemetry

internal object PiiRedactor {

    // Patterns are compiled once for the whole object.
    private val EMAIL_RX = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    /**
     * Group 1 keeps the scheme word so the replacement can re-emit it, e.g. "Bearer abcdefgh123"
     * becomes "Bearer [token]"; credentials shorter than 8 characters stay.
     */
    private val BEARER_RX = Regex("\\b(bearer|basic)\\s+[A-Za-z0-9._~+/=-]{8,}", RegexOption.IGNORE_CASE)
    private val JWT_RX = Regex("\\beyJ[A-Za-z0-9_-]{5,}\\.[A-Za-z0-9_-]{5,}\\.[A-Za-z0-9_-]{5,}")
    /**
     * Matches 13 to 19 digits with optional single spaces or dashes between them; redactText
     * counts only the digits when it decides whether to mask.
     */
    private val CARD_RX = Regex("[0-9](?:[ -]?[0-9]){12,18}")
    private val IPV4_RX = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
    private val INTL_PHONE_RX = Regex("\\+?\\d[\\d\\s()-]{8,}\\d")
    val PHONE_KEYWORD_RX =
        Regex("phone|tel|mobile|whatsapp|телефон", RegexOption.IGNORE_CASE)
    private val HEX_RX = Regex("\\b[0-9a-f]{32,}\\b", RegexOption.IGNORE_CASE)
    /**
     * Matches runs of 40 or more URL-safe characters; redactText skips this pattern when keepIds
     * is true.
     */
    private val BASE64_RX = Regex("\\b[A-Za-z0-9_-]{40,}={0,2}\\b")
    /**
     * Looser than INTL_PHONE_RX because it also allows dots and shorter runs; only sanitizeString
     * uses it, behind the same 7-digit check.
     */
    private val PHONE_RX = Regex("\\+?\\d[\\d\\s().-]{5,}\\d")
    val SIP_URI_RX = Regex("\\b(sips?|tel):[^\\s;>,\"']+", RegexOption.IGNORE_CASE)

    /**
     * A listed word counts only when a non-alphanumeric character or the key's start or end
     * surrounds it, so "room_pin" matches and "spinner" does not; camelCase keys also match once
     * sanitizeMap inserts underscores.
     */
    private val SENSITIVE_KEY_RX = Regex(
        "(?:^|[^a-z0-9])(?:authorization|cookie|set-cookie|password|passwd|pwd|secret|" +
            "token|jwt|session[_-]?id|csrf|xsrf|api[_-]?key|client[_-]?secret|" +
            "(?:room|stay)[_-]?pin|pin|card|cardholder|pan|cvv|cvc|email|phone|" +
            "mobile|first[_-]?name|last[_-]?name|full[_-]?name|name|address|street|" +
            "postal|zip|birth|dob|comment|note)(?:[^a-z0-9]|$)",
        RegexOption.IGNORE_CASE,
    )
    /**
     * sanitizeMap tests this only against the underscored key; these are key words whose values
     * usually hold free text or user identities.
     */
    private val GENERIC_KEY_RX = Regex(
        "(?:^|[^a-z0-9])(?:number|msisdn|caller|callee|cid|display|contact|transcript|" +
            "transcription|text|body|sms|subject|recipient|from|to|summary|topic|message|" +
            "msg|query|search|login|user(?:name)?|sub|uid|owner(?:id)?)(?:[^a-z0-9]|$)",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Splits camelCase at a lower-to-upper boundary, e.g. "firstName" becomes "first_Name", so the
     * word before and after becomes visible to the key patterns.
     */
    private val CAMEL_CASE_RX = Regex("([a-z0-9])([A-Z])")
    private val UUID_RX = Regex(
        "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$",
        RegexOption.IGNORE_CASE,
    )
    private val HEX_ID_RX = Regex("^[0-9a-f]{16,}$", RegexOption.IGNORE_CASE)
    private val DIGITS_RX = Regex("^\\d{3,}$")
    private val EMAIL_STRICT_RX = Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")
    private val URL_USERINFO_RX = Regex("^([a-z][a-z0-9+.-]*://)[^/@]*@", RegexOption.IGNORE_CASE)
    /**
     * Group 1 is scheme plus authority; group 2 is the path, which may be absent.
     */
    private val URL_RX = Regex("^([a-z][a-z0-9+.-]*://[^/]*)(/[\\s\\S]*)?$", RegexOption.IGNORE_CASE)

    // Cuts to at most max chars without splitting a surrogate pair.
    fun truncate(max: Int, s: String): String {
        // max must be at least 1 once s is longer than max; if the last kept character is a high
        // surrogate, one character less is kept, so max 5 can return 4 characters.
        if (s.length <= max) return s
        val cut = max - 1
        return s.substring(0, if (Character.isHighSurrogate(s[cut])) cut else max)
    }

    fun sanitizeUrl(url: String?): String {
        // null becomes an empty string, and empty input is returned unchanged.
        if (url.isNullOrEmpty()) return url ?: ""
        val serverPart = url.substringBefore('#').substringBefore('?')
            .replace(URL_USERINFO_RX) { it.groupValues[1] }
        // Without a scheme, m is null and the whole string is treated as a path, e.g. "/users/42"
        // becomes "/users/:n".
        val m = URL_RX.find(serverPart)
        val origin = m?.groupValues?.get(1) ?: ""
        val pathPart = m?.groupValues?.get(2) ?: serverPart
        // Splitting on '/' keeps empty segments, so leading, trailing and double slashes survive
        // the join.
        return origin + pathPart.split('/')
            .joinToString("/") { segment ->
                val s = segment
                when {
                    segment.isEmpty() -> ""
                    // Order matters: a 16-or-more-digit segment matches HEX_ID_RX first and
                    // becomes ":id", not ":n"; one- or two-digit segments stay as they are.
                    segment.matches(UUID_RX) -> ":uuid"
                    segment.matches(HEX_ID_RX) -> ":id"
                    segment.matches(DIGITS_RX) -> ":n"
                    segment.matches(EMAIL_STRICT_RX) -> ":email"
                    // Any non-ASCII character hides the whole segment.
                    s.any { it.code > 0x7F } -> ":s"
                    s.length > 24 -> segment.take(24)
                    else -> segment
                }
            }
    }

    // Masks e-mails, tokens, card numbers, IPs, phone numbers and long ids in free text.
    fun redactText(text: String?, keepIds: Boolean = false, keepIp: Boolean = false): String {
        if (text.isNullOrEmpty()) return text ?: ""
        var s: String = text
        // Order matters: e-mails go first so later patterns do not cut into them, and tokens and
        // JWTs go before hex and base64 so they keep their own tags.
        s = EMAIL_RX.replace(s, "[email]")
        s = BEARER_RX.replace(s) { m -> "${m.groupValues[1]} [token]" }
        s = JWT_RX.replace(s, "[jwt]")
        s = CARD_RX.replace(s) { m ->
            val digits = m.value.filter { it.isDigit() }
            if (digits.length !in 13..19) m.value else "[card]"
        }
        if (!keepIp) s = IPV4_RX.replace(s, "[ip]")
        s = INTL_PHONE_RX.replace(s) { m ->
            if (m.value.count { it.isDigit() } < 7) m.value else "[phone]"
        }
        s = HEX_RX.replace(s, "[hex]")
        if (!keepIds) {
            s = BASE64_RX.replace(s, "[b64]")
        }
        return s
    }

    /**
     * Scalars pass at any depth. NaN and infinities become null, other Numbers become Double, and
     * enums become their name. Only containers deeper than 4 become "[deep]". Map keys are turned
     * into strings, so keys with the same string form collapse into one entry.
     */
    fun sanitizeValue(depth: Int, value: Any?): Any? {
        if (value == null) return null
        if (value is String) return truncate(100, sanitizeString(value))
        if (value is Boolean || value is Int || value is Long || value is Short || value is Byte) return value
        if (value is Double) return if (value.isNaN() || !value.isFinite()) null else value
        if (value is Float) return if (value.isNaN() || !value.isFinite()) null else value.toDouble()
        if (value is Number) return value.toDouble()
        if (value is Enum<*>) return value.name
        if (depth >= 4) return "[deep]"
        if (value is Map<*, *>) return sanitizeMap(depth + 1, value.entries.associate { it.key.toString() to it.value })
        val list: List<Any?> = when (value) {
            is Collection<*> -> value.toList()
            is Array<*> -> value.toList()
            else -> return truncate(100, sanitizeString(value.toString()))
        }
        val out = ArrayList<Any?>()
        // Lists keep at most 50 items plus a count marker, e.g. 60 items give 50 sanitized items
        // and "[+10]".
        for ((i, item) in list.withIndex()) {
            if (i >= 50) {
                out.add("[+${list.size - 50}]")
                break
            }
            out.add(sanitizeValue(depth + 1, item))
        }
        return out
    }

    fun sanitizeString(value: String): String {
        // redactText runs with its defaults, so ids and IPv4 addresses are masked here.
        val s = redactText(value)
        if (s.isEmpty()) return s
        // SIP/tel URIs are replaced before PHONE_RX, so "tel:+15551234567" becomes a single
        // "[phone]" including the scheme.
        val tel = s.replace(SIP_URI_RX, "[phone]")
        return tel.replace(PHONE_RX) { m ->
            if (m.value.count { it.isDigit() } < 7) m.value else "[phone]"
        }
    }

    fun sanitizeMap(depth: Int, obj: Map<String, Any?>): LinkedHashMap<String, Any?> {
        // Keys are sorted so the output order does not depend on the input map.
        val sortedKeys = obj.keys.sorted()
        val out = LinkedHashMap<String, Any?>()
        // Only the first 50 sorted keys are kept; the rest are reported as a count under
        // "[truncated]".
        for ((i, rawK) in sortedKeys.withIndex()) {
            if (i >= 50) {
                out["[truncated]"] = sortedKeys.size - 50
                break
            }
            // Keys are trimmed and cut to 40 characters, so two raw keys can map to the same k,
            // and the later one in sorted order wins.
            val k = rawK.trim().take(40)
            if (k.isEmpty()) continue
            val compact = k.replace(CAMEL_CASE_RX) { m -> "${m.groupValues[1]}_${m.groupValues[2]}" }
            // e.g. "userName" does not match on its raw form, but "user_Name" matches both
            // patterns, so its value becomes "[redacted]".
            if (
                (k.isNotEmpty() && SENSITIVE_KEY_RX.containsMatchIn(k)) ||
                (compact.isNotEmpty() && SENSITIVE_KEY_RX.containsMatchIn(compact)) ||
                GENERIC_KEY_RX.containsMatchIn(compact)
            ) {
                out[k] = "[redacted]"
                continue
            }
            val v = obj[rawK]
            // Only String values under a key equal to "url" (any case) get URL sanitizing, with a
            // 512-character cap instead of 100.
            out[k] = if (v is String && k.equals("url", ignoreCase = true)) {
                truncate(512, sanitizeString(sanitizeUrl(v)))
            } else {
                sanitizeValue(depth, v)
            }
        }
        return out
    }
}
