/*
 * Error carrying a string code and an HTTP status, which defaults to 0.
 */
package app.passkey

class PasskeyException(
    val code: String,
    message: String,
    val status: Int = 0,
    cause: Throwable? = null,
) : Exception(message, cause) {
    override fun toString(): String = "PasskeyException($code, status=$status)"
}
