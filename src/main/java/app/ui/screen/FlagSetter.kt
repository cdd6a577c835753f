package app.ui.screen

import androidx.compose.runtime.MutableState

// Cases 7 and 28 toggle the flag, the listed cases clear it, all others set it.
class FlagSetter(
    val caseIndex: Int,
    val componentState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Case 7 and 28 read the current value, so repeated calls alternate; other cases give the same
     * result each time.
     */
    override fun invoke() {
        when (caseIndex) {
            7, 28 -> componentState.value = !componentState.value
            0, 2, 3, 5, 8, 10, 12, 14, 16, 18, 19, 21, 22, 24, 25, 27 -> componentState.value = false
            else -> componentState.value = true
        }
    }
}
