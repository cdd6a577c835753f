/*
 * Turns raw JavaScript stack text into short fn@path frames, and reduces error messages to a
 * stable form with placeholders for literals, URLs, ids and numbers. parseStack hands each line to
 * parseFrame for a function and URL pair, drops extension and self-reporting frames, then shortens
 * the URL. normalizeMessage applies its replacements in a fixed order.
 */
package app.telemetry

/**
 * Parses and normalizes JavaScript stack traces.
 */
internal object StackTraceParser {
  internal fun parseStack(limit: Int, raw: String): ArrayList<String> {
    if (raw.isEmpty()) return ArrayList()
    val out = ArrayList<String>()
    for (line in raw.split('\n')) {
      // Checked before each line is parsed, so at most limit frames come back and unparseable
      // lines don't count toward it.
      if (out.size >= limit) break
      val parsed = parseFrame(line.trim()) ?: continue
      val (rawFn, rawUrl) = parsed
      if (extensionSchemes.any { rawUrl.contains(it) }) continue
      if (rawUrl.contains("error-telemetry") || rawFn.contains("meni-et")) continue
      val fn = if (rawFn.isEmpty()) "?" else rawFn
      var url = rawUrl
      url = schemeHostPattern.replace(url, "")
      url = nextChunkPattern.replace(url) { "/c/${it.groupValues[1]}.js" }
      url = assetChunkPattern.replace(url) { "/${it.groupValues[1]}.js" }
      url = hashedFilePattern.replace(url) { ".${it.groupValues[1]}" }
      url = lineColumnPattern.replace(url) { ":${it.groupValues[1]}" }
      out.add("$fn@$url")
    }
    return out
  }

  internal fun normalizeMessage(stack: String?): String {
    if (stack.isNullOrEmpty()) return ""
    var s: String = stack
    // Long quoted literals and URLs are replaced first so the digit and hex rules can't split
    // them, and UUIDs come before hex so their dashed groups are caught whole.
    s = quotedLiteralPattern.replace(s, "<str>")
    s = urlPattern.replace(s, "<url>")
    s = uuidPattern.replace(s, "<uuid>")
    s = hexPattern.replace(s, "<hex>")
    s = digitsPattern.replace(s, "<n>")
    s = whitespacePattern.replace(s, " ").trim()
    val codePoints = s.codePointCount(0, s.length)
    // Truncates by code points, not chars, so a surrogate pair is never split; e.g. 250 code
    // points are cut to the first 200.
    return if (codePoints > 200) {
      val endIndex = s.offsetByCodePoints(0, 200)
      s.substring(0, endIndex)
    } else {
      s
    }
  }

  private fun parseFrame(line: String): Pair<String, String>? {
    if (line.isEmpty()) return null
    val fn: String
    val url: String
    // V8: `at fn (url:line:col)` or `at url:line:col`.
    if (line.startsWith("at ")) {
      val rest = line.substring(3).trim()
      val openParen = rest.indexOf('(')
      // The wrapped form needs a trailing parenthesis. Otherwise the whole rest becomes the URL
      // with an empty name, which parseStack later shows as ?.
      if (openParen >= 0 && rest.endsWith(")")) {
        fn = rest.substring(0, openParen).trim()
        url = rest.substring(openParen + 1, rest.length - 1).trim()
      } else {
        fn = ""
        url = rest
      }
    } else {
      // JSC / Firefox: `fn@url:line:col` or bare frames without @.
      if (!line.contains('@')) return null
      val at = line.indexOf('@')
      fn = line.substring(0, at).trim()
      url = line.substring(at + 1).trim()
    }
    if (url.isEmpty()) return null
    // A frame is kept only if its URL ends in :line or :line:col, has a scheme, or contains .js or
    // .ts.
    if (!(lineSuffixPattern.containsMatchIn(url) ||
        url.contains("://") ||
        url.contains(".js") ||
        url.contains(".ts"))
    ) {
      return null
    }
    return fn to url
  }

  private val quotedLiteralPattern = Regex("\"[^\"]{25,}\"|'[^']{25,}'")
  private val urlPattern = Regex("\\b[a-z][a-z0-9+.-]*://[^\\s'\"`)\\]}]+", RegexOption.IGNORE_CASE)
  private val uuidPattern = Regex(
    "\\b[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\b",
    RegexOption.IGNORE_CASE,
  )
  private val hexPattern = Regex("\\b[0-9a-f]{8,}\\b", RegexOption.IGNORE_CASE)
  private val digitsPattern = Regex("\\d+")
  private val whitespacePattern = Regex("\\s+")
  private val schemeHostPattern = Regex("^[a-z][a-z0-9+.-]*://[^/]*", RegexOption.IGNORE_CASE)
  private val nextChunkPattern = Regex("/_next/static/chunks/(\\d+)-[0-9a-fA-F]+\\.js")
  private val assetChunkPattern = Regex("/assets/([A-Za-z0-9_]+)-[A-Za-z0-9_-]{6,12}\\.js")
  private val hashedFilePattern = Regex("-[A-Za-z0-9_]{6,12}\\.(m?js|css)")
  private val lineColumnPattern = Regex(":(\\d+):\\d+$")
  private val lineSuffixPattern = Regex(":\\d+(?::\\d+)?$")
  private val extensionSchemes = listOf(
    "chrome-extension://",
    "moz-extension://",
    "safari-extension://",
    "safari-web-extension://",
    "ms-browser-extension://",
  )
}
