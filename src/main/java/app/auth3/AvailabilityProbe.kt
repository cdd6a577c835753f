/*
 * Stores whether the passkey offer is eligible into Compose state, with false on failure.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.passkey.PasskeyManager

class AvailabilityProbe(
    private val probe: PasskeyManager,
    private val availability: MutableState<Boolean>,
) {
    suspend fun run() {
        availability.value = try {
            probe.isOfferEligible()
        } catch (e: Throwable) {
            // Any Throwable from the check counts as ineligible.
            false
        }
    }
}
