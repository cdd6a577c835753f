package app.auth3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.passkey.PasskeyInfo
import app.ui.passkeyRow
import n0.B1_2
import n0.C1_2
import n0.P0_2
import n0.U0_2
import n0.c4_2
import n0.o4_2
import n0.q4_2

/**
 * One composable type for three call shapes. kind, fixed by the constructor, picks which
 * composable invoke renders, and each branch casts the slots in its constructor's layout.
 */
class DispatchLambda : @Composable () -> Unit {
    private var kind = 0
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
        state: C1_2,
        modifier: Modifier,
        texts: U0_2,
        onDismiss: @Composable () -> Unit,
        enabled: @Composable () -> Unit,
        error: Boolean,
        content: P0_2,
    ) {
        // enabled goes into f and error into e. invoke passes f before e, so the callee still
        // receives them in constructor order.
        kind = 1; a = state; b = modifier; c = texts; d = onDismiss; f = enabled; e = error; g = content
    }

    constructor(
        busy: q4_2,
        error: Modifier,
        state: Boolean,
        passkeyError: c4_2,
        callbacks: Y.m_2,
        callback: @Composable (q4_2) -> Unit,
        callback2: @Composable (q4_2) -> Unit,
    ) {
        kind = 2; a = busy; b = error; c = state; d = passkeyError; e = callbacks; f = callback; g = callback2
    }

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> passkeyRow(a as PasskeyInfo, b as ErrorMapper, c as String, d as String, e as Boolean, f as () -> Unit, g as () -> Unit)
            1 -> B1_2.b(a as C1_2, b as Modifier, c as U0_2, d as @Composable () -> Unit, f as @Composable () -> Unit, e as Boolean, g as P0_2)
            else -> o4_2.c(a as q4_2, b as Modifier, c as Boolean, d as c4_2, e as Y.m_2, f as @Composable (q4_2) -> Unit, g as @Composable (q4_2) -> Unit)
        }
    }
}
