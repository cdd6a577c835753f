package app.telemetry

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Synchronous, blocking HTTPS requests. The body of the most recent response
 * on the calling thread is kept in [lastResponse].
 */
internal object HttpClient {

    const val CONNECT_TIMEOUT_MS = 30_000
    const val READ_TIMEOUT_MS = 30_000

    /** Upper bound on how much of a response body is kept. */
    private const val MAX_BODY_BYTES = 16_384

    /**
     * The calling thread's most recent response body, or null when none was
     * read.
     */
    val lastResponse = ThreadLocal<String?>()

    /**
     * Synchronous HTTP request. A non-null [body] is sent as UTF-8 text with an
     * exact `setFixedLengthStreamingMode`. Returns status -1 for a non-https
     * URL or a failed request.
     */
    fun performRequest(
        method: String,
        url: String,
        body: String?,
    ): SendResult {
        // This is cleared first so an early return or a failure never leaves an earlier call's
        // body visible on this thread.
        lastResponse.set(null)
        if (!url.startsWith("https://")) return SendResult(-1, null)
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = CONNECT_TIMEOUT_MS
                conn.readTimeout = READ_TIMEOUT_MS
                conn.useCaches = false
                // Redirects are not followed, so a 3xx status is returned as is.
                conn.instanceFollowRedirects = false
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8")
                    val bytes = body.toByteArray(Charsets.UTF_8)
                    // The length is the UTF-8 byte count, not the character count: "é" is one
                    // character but two bytes.
                    conn.setFixedLengthStreamingMode(bytes.size)
                    conn.outputStream.use { it.write(bytes) }
                }
                val code = conn.responseCode
                // Only a numeric Retry-After in seconds is kept. An HTTP-date value becomes null.
                val retryAfter = conn.getHeaderField("Retry-After")?.trim()?.toLongOrNull()
                // A failed body read leaves the body null but keeps the status.
                lastResponse.set(
                    try {
                        (if (code >= 400) conn.errorStream else conn.inputStream)
                            ?.readAvailable(MAX_BODY_BYTES)
                    } catch (_: Throwable) {
                        null
                    },
                )
                SendResult(code, retryAfter)
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
            SendResult(-1, null)
        }
    }

    // Bounded read: reads at most maxBytes as UTF-8 text and closes the stream.
    private fun InputStream.readAvailable(maxBytes: Int): String =
        use { stream ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (out.size() < maxBytes) {
                val n = stream.read(buf)
                if (n < 0) break
                // The last write is clipped to the remaining room. With 16,000 bytes held and
                // 4,096 read, only 384 are kept and the loop ends.
                out.write(buf, 0, minOf(n, maxBytes - out.size()))
            }
            out.toString("UTF-8")
        }
}
