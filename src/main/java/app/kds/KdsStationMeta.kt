/*
 * Serializable station metadata with a label, refresh and refresh-attempt timestamps, last error
 * text, a refused flag, a self-revocation time and place JSON; every field has a default.
 */
package app.kds

@kotlinx.serialization.Serializable
data class KdsStationMeta(
   val v: Int = 1,
   val label: String = "",
   val refreshedAtMs: Long = 0L,
   val refreshTriedAtMs: Long = 0L,
   val lastError: String = "",
   val refused: Boolean = false,
   val selfRevokedAtMs: Long = 0L,
   val placeJson: String = "",
) {
   companion object
}
