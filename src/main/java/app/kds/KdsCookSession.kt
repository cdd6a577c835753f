/*
 * Serializable record of one cook's session, with start and last-activity times in milliseconds.
 */
package app.kds

@kotlinx.serialization.Serializable
data class KdsCookSession(
   val sub: String,
   val generation: Long,
   val name: String,
   val startedAtMs: Long,
   val lastActivityMs: Long,
)
