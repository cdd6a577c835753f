/*
 * A failed login result with a message and a providerMissing flag that defaults to false.
 */
package app.auth

data class LoginError(val message: String, val providerMissing: Boolean = false) : LoginResult {
    override fun toString(): String = "Error(message=$message, providerMissing=$providerMissing)"
}
