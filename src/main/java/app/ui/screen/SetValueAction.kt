/*
 * Click action that writes a fixed string into a state holder and then calls onDone. Every branch
 * of variant performs the same two steps, so variant does not change the outcome.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState

class SetValueAction(
    val value: String,
    val onDone: () -> Unit,
    val state: MutableState<String>,
    val variant: Int
) : Function0<Unit> {
    override fun invoke() {
        when (variant) {
            0 -> {
                // The state is written before onDone runs, so onDone already sees the new value.
                state.value = value
                onDone()
            }
            1 -> {
                state.value = value
                onDone()
            }
            2 -> {
                state.value = value
                onDone()
            }
            3 -> {
                state.value = value
                onDone()
            }
            4 -> {
                state.value = value
                onDone()
            }
            else -> {
                state.value = value
                onDone()
            }
        }
    }
}
