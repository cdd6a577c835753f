/*
 * Renders the content of a button for one of three variants chosen by kind, reading loadingState
 * each time invoke runs. Every variant follows the same path: cast the composer and the changed
 * flags, test whether only composer.Q() should run, then emit either the A3_2.a branch or the
 * label branch. Each of those branches is bracketed by composer.V with its own constant and a
 * closing composer.t(false). Variant 1 also places an icon and a spacer before its label.
 */
package app.auth3

import app.ui.SpacerComposable
import app.ui.icons.AppIcons
import kotlin.jvm.internal.Lambda
import n0.A3_2
import n0.d2_2
import n0.w5_2

// Button row content: a progress indicator while [loadingState] is true, otherwise the label picked by [kind].
class ButtonContent(
    val kind: Int,
    val strings: AuthStrings,
    val loadingState: p0.U_2,
) : Lambda<Any?>(3), E8.f_2 {

    /**
     * The receiver argument is never read. The composer and changed arguments are cast on every
     * call, so they must be a p0.p_2 and a Number. The result is Unit for every kind.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as p0.p_2
                val changed = (changedArg as Number).toInt()
                // Nothing else is emitted only when the changed value masked with 0x51 equals 16
                // and composer.C() returns true. For example, changed = 17 gives 17 and 0x51 = 17,
                // so the content is emitted.
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else if (loadingState.value as Boolean) {
                    // Each V call in this method carries a distinct constant and is closed by
                    // t(false) before its branch ends. A new branch needs the same pairing.
                    composer.V(720308423)
                    A3_2.a(androidx.compose.foundation.layout.c_2.l(B0.m_2.h, 18f), 0L, 2f, 0L, 0, composer, 390, 26)
                    composer.t(false)
                } else {
                    composer.V(-530950303)
                    w5_2.b(
                        strings.primaryActionLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 0, 0, 131070,
                    )
                    composer.t(false)
                }
            }

            1 -> {
                val composer = composerArg as p0.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // The state is read once, and that single value decides both the size path and
                    // the branch.
                    val loading = loadingState.value as Boolean
                    val modifier = B0.m_2.h
                    if (loading) {
                        composer.V(-403235897)
                        A3_2.a(androidx.compose.foundation.layout.c_2.l(modifier, 20f), 0L, 2f, 0L, 0, composer, 390, 26)
                        composer.t(false)
                    } else {
                        composer.V(-403117942)
                        // The icon gets 20f through c_2.l, the same size used for A3_2.a above.
                        // The spacer gets 8f through c_2.o before outlinedActionLabel.
                        d2_2.a(AppIcons.leadingIcon(), null, androidx.compose.foundation.layout.c_2.l(modifier, 20f), 0L, composer, 432, 8)
                        SpacerComposable.render(androidx.compose.foundation.layout.c_2.o(modifier, 8f), composer)
                        w5_2.b(
                            strings.outlinedActionLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, null, composer, 0, 0, 131070,
                        )
                        composer.t(false)
                    }
                }
            }

            else -> {
                // This branch handles any kind other than 0 or 1, for example 2 or -1, and shows
                // secondaryActionLabel.
                val composer = composerArg as p0.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else if (loadingState.value as Boolean) {
                    composer.V(-519438998)
                    A3_2.a(androidx.compose.foundation.layout.c_2.l(B0.m_2.h, 18f), 0L, 2f, 0L, 0, composer, 390, 26)
                    composer.t(false)
                } else {
                    composer.V(814531029)
                    w5_2.b(
                        strings.secondaryActionLabel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 0, 0, 131070,
                    )
                    composer.t(false)
                }
            }
        }
        return Unit
    }
}
