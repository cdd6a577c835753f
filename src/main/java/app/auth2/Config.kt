package app.auth2

import okhttp3.Response

/** How S3Client's response handlers read a successful body. */
object Config {
    val TEXT: (Response) -> Any? = { it.body?.string() ?: "" }
    val BINARY: (Response) -> Any? = { it.body?.bytes() ?: ByteArray(0) }
}
