/*
 * Serves as a multi-purpose callback whose mode picks the action: it casts the argument and stores
 * it in the shared state, copies SelfUpdater.state into it, subscribes to SelfUpdater for the
 * lifetime of an effect, or writes the state's text into semantics. All modes share the one
 * MutableState they were built with.
 */
package app.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.selfupdate2.SelfUpdater
import kotlin.jvm.functions.Function1

class StateSetterLambda(val mode: Int, val state: MutableState<Any?>) : Function1<Any?, Any> {
    override fun invoke(value: Any?): Any {
        when (mode) {
            0 -> {
                // A value of any other type throws ClassCastException here; modes 1 to 3 cast in
                // the same way.
                val v = value as String
                state.value = v
            }
            1 -> {
                val v = value as Boolean
                state.value = v
            }
            2 -> {
                val v = value as String
                state.value = v
            }
            3 -> {
                val v = value as String
                state.value = v
            }
            4 -> {
                state.value = SelfUpdater.state
            }
            5 -> {
                // The listener is a new mode-4 instance sharing this state, so whenever it runs it
                // copies SelfUpdater.state in.
                val listener = StateSetterLambda(4, state)
                SelfUpdater.listeners.add(listener)
                // Copies the current value at once, so the state does not wait for the first
                // notification.
                state.value = SelfUpdater.state
                // Stop listening when the effect leaves the composition
                return object : DisposableEffectResult {
                    override fun dispose() {
                        // Removes the same instance that was added, so it stops copying once
                        // disposed.
                        SelfUpdater.listeners.remove(listener)
                    }
                }
            }
            else -> {
                val sc = value as SemanticsPropertyReceiver
                val current = state.value as String
                // Blank text is skipped: "" or "  " leaves the semantics property unset.
                if (!current.isNullOrBlank()) sc.set(SemanticsProperties.D, current)
            }
        }
        // Every mode except 5 returns Unit.
        return Unit
    }
}
