package autonomy

import kotlinx.serialization.Serializable

/**
 * PIN counter state of a station and of the KDS cooks. Its callers only create the default one and
 * read or write it whole, so it holds no fields; every instance equals the default.
 */
@Serializable
class PinCounterState {
    override fun equals(other: Any?) = other is PinCounterState
    override fun hashCode() = 0
}
