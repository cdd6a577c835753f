/*
 * Immutable notice carrying its text plus error and reauth flags.
 */
package app.auth3

data class PasskeyNotice(
  val text: String,
  val error: Boolean,
  val reauth: Boolean,
)
