/*
 * Calls a section card again with the title, subtitle, content and changed bits captured at
 * construction: kind 0 renders SectionCard, any other kind CompactSectionCard.
 */
package app.ui.screen

import app.ui2.CompactSectionCard
import app.ui2.SectionCard
import kotlin.jvm.internal.Lambda

class SectionCardRestartLambda(
    val title: String,
    val subtitle: String,
    content: x0.a_2,
    val changed: Int,
    val kind: Int,
) : Lambda<Unit>(2), Function2<p0.p_2, Int, Unit> {
    val content: Function3<*, *, *, *> = content

    /**
     * The Int argument is ignored; the stored changed value, with its lowest bit set (4 becomes
     * 5), goes through p0.q_2.T before rendering.
     */
    override fun invoke(composer: p0.p_2, ignored: Int) {
        when (kind) {
            0 -> {
                val flags = p0.q_2.T(changed or 1)
                SectionCard.render(title, subtitle, content as x0.a_2, composer, flags)
            }
            else -> {
                val flags = p0.q_2.T(changed or 1)
                CompactSectionCard.render(title, subtitle, content as x0.a_2, composer, flags)
            }
        }
    }
}
