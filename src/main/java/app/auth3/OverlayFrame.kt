/*
 * Immutable value pairing a list of codes with a source width and height.
 */
package app.auth3

data class OverlayFrame(
  val codes: List<Any?>,
  val srcW: Int,
  val srcH: Int,
)
