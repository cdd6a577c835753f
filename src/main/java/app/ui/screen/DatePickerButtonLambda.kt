/*
 * Builds one of two date picker buttons for a two-argument call, chosen by kind. Each branch
 * reuses or creates a DatePickerClick over state, onResult and dialogState, passes it as the
 * action to n0.E1_2.o, and supplies a LabelLambda over strings as the content. Kind 0 uses click
 * kind 0 and label 8; any other kind uses click kind 1 and label 11. Both branches skip to
 * composer.Q() alone when the changed bits masked with 0xb equal 2 and composer.C() returns true.
 */
package app.ui.screen

import app.i18n.AppStrings
import app.ui.labels.LabelLambda
import kotlin.jvm.internal.Lambda

class DatePickerButtonLambda(
    val state: n0.C1_2,
    val onResult: E8.c_2,
    val dialogState: p0.U_2,
    val strings: AppStrings,
    val kind: Int,
) : Lambda<Unit>(2), Function2<p0.p_2, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: p0.p_2, changed: Int) {
        when (kind) {
            0 -> {
                if ((changed and 0xb) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(59974894)
                    val stateChanged = composer.g(state)
                    // Boolean or does not short-circuit, so composer.g(onResult) runs even when
                    // stateChanged is already true, keeping the same calls on every pass.
                    // dialogState is not passed to composer.g, so a new dialogState alone does not
                    // replace the stored DatePickerClick.
                    val invalid = stateChanged or composer.g(onResult)
                    var onClick = composer.L()
                    if (invalid || onClick === p0.l_2.a) {
                        onClick = DatePickerClick(state, onResult, dialogState, 0)
                        composer.h0(onClick)
                    }
                    val action = onClick as Function0<Unit>
                    composer.t(false)
                    n0.E1_2.o(action, null, false, null, null, null, null, null, null,
                        x0.f_2.b(composer, 1167511454, LabelLambda(strings, 8)), composer, 805306368, 510)
                }
            }
            else -> {
                if ((changed and 0xb) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(-1126175748)
                    val stateChanged = composer.g(state)
                    val invalid = stateChanged or composer.g(onResult)
                    var onClick = composer.L()
                    if (invalid || onClick === p0.l_2.a) {
                        onClick = DatePickerClick(state, onResult, dialogState, 1)
                        composer.h0(onClick)
                    }
                    val action = onClick as Function0<Unit>
                    composer.t(false)
                    n0.E1_2.o(action, null, false, null, null, null, null, null, null,
                        x0.f_2.b(composer, -610176424, LabelLambda(strings, 11)), composer, 805306368, 510)
                }
            }
        }
    }
}
