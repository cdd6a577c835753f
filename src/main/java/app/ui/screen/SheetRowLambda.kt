/*
 * Draws one of two kinds of row from stored arguments, then returns r8.A_2.a.
 */
package app.ui.screen

import app.ui2.DealsScreens

class SheetRowLambda(
    val left: Any?,
    val right: Any?,
    val modifier: Float,
    val verticalAlignment: Long,
    val arrangement: Int,
    val kind: Int,
) : kotlin.jvm.internal.m_2(2), E8.e_2 {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Kind 0 draws DealsScreens.SummaryRow from left and right as strings. Any other kind
        // casts left to n0.X4_2 and calls its a with right, modifier and verticalAlignment.
        return when (kind) {
            0 -> {
                val composer = composerArg as p0.p_2
                // The lowest bit of arrangement is forced on before p0.q_2.T is applied. For
                // example, 6 becomes 7, while 7 stays 7.
                val updatedChanged = p0.q_2.T(arrangement or 1)
                DealsScreens.SummaryRow(left as String?, right as String?, modifier, verticalAlignment, composer, updatedChanged)
                r8.A_2.a
            }
            else -> {
                val composer = composerArg as p0.p_2
                val updatedChanged = p0.q_2.T(arrangement or 1)
                (left as n0.X4_2).a(right as B0.p_2, modifier, verticalAlignment, composer, updatedChanged)
                r8.A_2.a
            }
        }
    }
}
