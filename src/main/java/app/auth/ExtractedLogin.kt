/*
 * Holds a login code and an optional host taken from input.
 */
package app.auth

data class ExtractedLogin(
    val code: String,
    val host: String?
)
