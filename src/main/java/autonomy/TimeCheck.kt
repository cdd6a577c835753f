package autonomy

import kotlinx.serialization.Serializable

/**
 * A recorded clock observation: when it was made, by whom, the previous high-water mark and why.
 */
@Serializable
data class TimeCheck(
    val atMs: Long,
    val by: String,
    val previousHighWaterMs: Long,
    val reason: String,
)
