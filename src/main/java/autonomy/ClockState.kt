/*
 * Holds clock-tracking values as an immutable serializable record in which every field has a
 * default, so decoding input with no elements gives zeros, empty strings and no checks.
 */
package autonomy

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = ClockStateSerializer::class)
public data class ClockState(
    val highWaterMs: Long = 0L,
    val serverTimeSec: Long = 0L,
    val anchorWallMs: Long = 0L,
    val anchorMonoMs: Long = 0L,
    val anchorBootId: String = "",
    val uncertain: String = "",
    val checks: List<TimeCheck> = emptyList(),
) {
    /**
     * Index 6 here must stay the index of the checks element in ClockStateSerializer, which reads
     * this array for both its descriptor and its list coding.
     */
    companion object {
        // Element serializers by index; only the list element needs its own.
        @JvmField
        val childSerializers: Array<KSerializer<*>?> = arrayOf(null, null, null, null, null, null, ListSerializer(TimeCheck.serializer()))
    }
}
