/*
 * Calls n0.B1_2.b on the held state for a three-argument call, unless the changed bits masked with
 * 0x51 equal 16 and composer.C() returns true, in which case only composer.Q() runs.
 */
package app.ui.screen

import kotlin.jvm.internal.Lambda

class DatePickerLambda(
    val state: n0.C1_2,
    val kind: Int,
) : Lambda<Unit>(3), Function3<Z.r_2, p0.p_2, Int, Unit> {

    override fun invoke(scope: Z.r_2, composer: p0.p_2, changed: Int) {
        // Kind 0 and every other kind take identical paths, and scope is never read.
        when (kind) {
            0 -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    n0.B1_2.b(state, null, null, null, null, false, null, composer, 0)
                }
            }
            else -> {
                if ((changed and 0x51) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    n0.B1_2.b(state, null, null, null, null, false, null, composer, 0)
                }
            }
        }
    }
}
