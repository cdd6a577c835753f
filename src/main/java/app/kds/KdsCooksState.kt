/*
 * Serializable cook state for a station, holding roster text with its version, a string-to-string
 * pins map, a pin counter and an optional current session; idleMinutes defaults to 10.
 */
package app.kds

import autonomy.PinCounterState

@kotlinx.serialization.Serializable
data class KdsCooksState(
   val v: Int = 1,
   val roster: String = "",
   val rosterVersion: Long = 0L,
   val pins: Map<String, String> = emptyMap(),
   val counter: PinCounterState = PinCounterState(),
   val session: KdsCookSession? = null,
   val idleMinutes: Int = 10,
)
