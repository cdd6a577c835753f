package autonomy

import kotlinx.serialization.Serializable

/**
 * Serializable state of a station.
 */
@Serializable
data class StationState(
    val v: Int = 1,

    val iss:            String = "",
    val brand:          String = "",
    val ownerId:        String = "",
    val locationId:     String = "",
    val installationId: String = "",
    val deviceJkt:      String = "",
    val deviceEpoch:    Long   = 0,

    val certificate: String = "",

    val trust:        String = "",
    val trustVersion: Long   = 0,

    val policy:        String = "",
    val policyVersion: Long   = 0,

    val roster:        String = "",
    val rosterVersion: Long   = 0,

    val revocations:        List<String> = emptyList(),
    val revocationsVersion: Long         = 0,

    val bundleVersion:   Long = 0,
    val bundleExp:       Long = 0,
    val bundleSyncUntil: Long = 0,

    val people: List<PersonGrant>   = emptyList(),

    val localStaff:      List<LocalStaffKit> = emptyList(),
    val outgoingKits:    List<LocalStaffKit> = emptyList(),
    val localRevocations: List<String>       = emptyList(),

    val pinCounter: PinCounterState = PinCounterState(),
    val clock:      ClockState      = ClockState(),
)
