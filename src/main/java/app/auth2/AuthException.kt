/*
 * An IOException that also carries a short error type string next to its message.
 */
package app.auth2

import java.io.IOException

open class AuthException(val errorType: String, message: String) : IOException(message)
