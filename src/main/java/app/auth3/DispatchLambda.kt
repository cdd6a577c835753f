/*
 * Packs one of three composable calls into a single function object: a passkey row, a Material 3
 * date picker or a slider. Each constructor sets kind and stores its arguments in the untyped
 * slots a to g. invoke switches on kind and casts the slots back to the types that call needs.
 */
package app.auth3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.passkey.PasskeyInfo
import app.ui.passkeyRow
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerFormatter
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderState

@OptIn(ExperimentalMaterial3Api::class)
class DispatchLambda : @Composable () -> Unit {
    /**
     * 0 selects the row and 1 the date picker; 2, and any other value, reach the slider branch.
     */
    private var kind = 0
    /**
     * The slots are positional. What each one holds depends on kind, and invoke's casts must match
     * the constructor that filled them, or invoke throws ClassCastException.
     */
    private var a: Any? = null
    private var b: Any? = null
    private var c: Any? = null
    private var d: Any? = null
    private var e: Any? = null
    private var f: Any? = null
    private var g: Any? = null

    constructor(
        passkey: PasskeyInfo,
        texts: ErrorMapper,
        locale: String,
        modifier: String,
        scope: Boolean,
        onRename: () -> Unit,
        onDelete: () -> Unit,
    ) {
        kind = 0; a = passkey; b = texts; c = locale; d = modifier; e = scope; f = onRename; g = onDelete
    }

    constructor(
        state: DatePickerState,
        modifier: Modifier,
        texts: DatePickerFormatter,
        onDismiss: @Composable () -> Unit,
        enabled: @Composable () -> Unit,
        error: Boolean,
        content: DatePickerColors,
    ) {
        // Here enabled is stored in f and error in e, so invoke passes enabled as headline and
        // error as showModeToggle.
        kind = 1; a = state; b = modifier; c = texts; d = onDismiss; f = enabled; e = error; g = content
    }

    constructor(
        busy: SliderState,
        error: Modifier,
        state: Boolean,
        passkeyError: SliderColors,
        callbacks: MutableInteractionSource,
        callback: @Composable (SliderState) -> Unit,
        callback2: @Composable (SliderState) -> Unit,
    ) {
        kind = 2; a = busy; b = error; c = state; d = passkeyError; e = callbacks; f = callback; g = callback2
    }

    @Composable
    override fun invoke() {
        when (kind) {
            // The row's arguments come back in constructor order: passkey, texts, locale, modifier
            // string, scope flag, then the rename and delete callbacks.
            0 -> passkeyRow(a as PasskeyInfo, b as ErrorMapper, c as String, d as String, e as Boolean, f as () -> Unit, g as () -> Unit)
            1 -> DatePicker(a as DatePickerState, b as Modifier, c as DatePickerFormatter, title = d as @Composable () -> Unit, headline = f as @Composable () -> Unit, showModeToggle = e as Boolean, colors = g as DatePickerColors)
            else -> Slider(a as SliderState, b as Modifier, c as Boolean, d as SliderColors, e as MutableInteractionSource, f as @Composable (SliderState) -> Unit, g as @Composable (SliderState) -> Unit)
        }
    }
}
