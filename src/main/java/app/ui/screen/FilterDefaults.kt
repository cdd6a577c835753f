/*
 * Supplies the starting value for one filter field. Each companion instance holds a type code, and
 * invoking it returns a new Compose mutable state seeded with that code's default, so every call
 * yields a separate holder rather than a shared one.
 */
package app.ui.screen

import androidx.compose.runtime.mutableStateOf
import app.crm.Period

// Each instance creates the initial state of one filter field.
internal class FilterDefaults private constructor(
    private val type: Int,
) : () -> Any {

    /**
     * Codes 0 to 16 are matched explicitly; any other code, which among the companion entries is
     * only 17, falls to the else branch and yields a Period.MONTH state. Code 6 returns Unit
     * instead of a state holder, so its result is not a MutableState.
     */
    override fun invoke(): Any = when (type) {
        0 -> mutableStateOf("ALL")
        1 -> mutableStateOf(false)
        2 -> mutableStateOf("")
        3 -> mutableStateOf("ALL")
        4 -> mutableStateOf(false)
        5 -> mutableStateOf("ALL")
        6 -> Unit
        7 -> mutableStateOf(false)
        8 -> mutableStateOf(false)
        9 -> mutableStateOf(null)
        10 -> mutableStateOf(null)
        11 -> mutableStateOf("close")
        12 -> mutableStateOf(null)
        13 -> mutableStateOf(false)
        14 -> mutableStateOf("")
        15 -> mutableStateOf("ALL")
        16 -> mutableStateOf(false)
        else -> mutableStateOf(Period.MONTH)
    }

    /**
     * There is one fixed instance per type code from 0 through 17, and because the constructor is
     * private these are the only instances.
     */
    companion object {
        val ALL_TEXT_A = FilterDefaults(0)
        val FALSE_FLAG_A = FilterDefaults(1)
        val EMPTY_TEXT_A = FilterDefaults(2)
        val ALL_TEXT_B = FilterDefaults(3)
        val FALSE_FLAG_B = FilterDefaults(4)
        val ALL_TEXT_C = FilterDefaults(5)
        val DONE_ACTION = FilterDefaults(6)
        val FALSE_FLAG_C = FilterDefaults(7)
        val FALSE_FLAG_D = FilterDefaults(8)
        val NULL_TEXT_A = FilterDefaults(9)
        val NULL_TEXT_B = FilterDefaults(10)
        val CLOSE_TEXT = FilterDefaults(11)
        val NULL_TEXT_C = FilterDefaults(12)
        val FALSE_FLAG_E = FilterDefaults(13)
        val EMPTY_TEXT_B = FilterDefaults(14)
        val ALL_TEXT_D = FilterDefaults(15)
        val FALSE_FLAG_F = FilterDefaults(16)
        val MONTH_LABEL = FilterDefaults(17)
    }
}
