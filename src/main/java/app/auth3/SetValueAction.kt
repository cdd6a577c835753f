/*
 * Stores a fixed PasskeyInfo into a state when called, usable wherever a no-argument callback is
 * expected.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.passkey.PasskeyInfo

/**
 * Writes [value] into [state] when invoked.
 */
class SetValueAction(private val value: PasskeyInfo, private val state: MutableState<PasskeyInfo?>, private val branch: Int) : () -> Unit {
    override fun invoke() {
        state.value = value
    }
}
