/*
 * Wraps an auth failure as an IOException that also carries a short machine-readable code, so I/O
 * error handling also catches it.
 */
package app.api

import java.io.IOException

class AuthException : IOException {
    val code: String

    constructor(code: String, message: String) : super(message) {
        this.code = code
    }

    constructor(code: String, message: String, @Suppress("UNUSED_PARAMETER") ignoredParam: Boolean) : super(message) {
        this.code = code
    }

    // 429 marks a rate-limit error, any other value an invalid response.
    constructor(message: String, status: Int) : super(message) {
        this.code = if (status == 429) "too_many_requests" else "invalid_response"
    }
}
