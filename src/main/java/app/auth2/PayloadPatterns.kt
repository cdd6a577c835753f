package app.auth2

import app.api.RemoteKeys
import java.net.URLEncoder

/** How writer metadata values and object keys look on the wire. */
object PayloadPatterns {
    /** A key whose name ends in one of the order, chat or rsv signal suffixes. */
    val FILE_PATTERN = Regex(".*(" + RemoteKeys.allowedSuffixes.joinToString("|") { Regex.escape(it) } + ")")

    /** [value] as is when it is printable ASCII, else percent-encoded UTF-8 (headers carry ASCII only). */
    fun escapeIfNeeded(value: String): String =
        if (value.all { it in ' '..'~' }) value else URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}

object NameSanitizer {
    /** A display name without control characters, escaped for a header. */
    fun sanitize(name: String): String = PayloadPatterns.escapeIfNeeded(name.filterNot { it.isISOControl() })
}

object EntryFormatter {
    /** One `name=value` pair of an x-amz-tagging header, the value URL-encoded. */
    val tagPair: (Map.Entry<String, String>) -> CharSequence =
        { "${it.key}=${URLEncoder.encode(it.value, "UTF-8").replace("+", "%20")}" }
}
