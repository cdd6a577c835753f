/*
 * Captures arguments for a composable call and replays them each time it is invoked with a
 * composer. Parameter order in the constructor picks the call. The subtitle-first order sets kind
 * 0, which calls SearchScreens.renderLabel. The other order sets kind 1, which calls n0.d2_2.b
 * with the same data in a different argument order.
 */
package app.ui.screen

import androidx.compose.ui.Modifier
import app.ui2.SearchScreens

/** Recomposition entry that re-invokes a label or an icon with the captured arguments. */
internal class ContentWrapper : (p0.p_2, Int) -> Unit {
    private val kind: Int
    /**
     * Typed Any because it holds a String for kind 0 and an L0.D_2 for kind 1. invoke casts
     * according to kind.
     */
    private val emoji: Any
    private val subtitle: String
    private val compositionData: Modifier
    private val flowId: Long
    private val flags: Int

    constructor(emoji: L0.D_2, subtitle: String, compositionData: Modifier, flowId: Long, flags: Int) {
        kind = 1
        this.emoji = emoji
        this.subtitle = subtitle
        this.compositionData = compositionData
        this.flowId = flowId
        this.flags = flags
    }

    constructor(subtitle: String, emoji: String, flowId: Long, compositionData: Modifier, flags: Int) {
        kind = 0
        this.subtitle = subtitle
        this.emoji = emoji
        this.flowId = flowId
        this.compositionData = compositionData
        this.flags = flags
    }

    /**
     * The changed argument is ignored. The stored flags are used with their lowest bit set, so 4
     * becomes 5 and 5 stays 5.
     */
    override fun invoke(composer: p0.p_2, changed: Int) {
        when (kind) {
            0 -> {
                SearchScreens.renderLabel(
                    subtitle,
                    emoji as String,
                    flowId,
                    compositionData,
                    composer,
                    p0.q_2.T(flags or 1)
                )
            }
            else -> {
                n0.d2_2.b(
                    emoji as L0.D_2,
                    subtitle,
                    compositionData,
                    flowId,
                    composer,
                    p0.q_2.T(flags or 1)
                )
            }
        }
    }
}
