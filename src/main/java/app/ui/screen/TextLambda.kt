/*
 * Draws one text or link for a single code string, and the integer kind decides how the Strings
 * table resolves it: as an outcome word, a code name, a tag chip, a label, a hint or a link.
 * Several kinds render identically: 0 and 6; 4 and 5; and 3, 8 and every unlisted kind.
 */
package app.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.i18n.Strings
import app.ui.theme.AppColors
import app.ui2.hint

class TextLambda(
    private val state: Strings,
    private val code: String,
    private val kind: Int
) {

    /**
     * Takes the same fields in a different argument order, so callers can pass the code first; it
     * delegates straight to the primary constructor.
     */
    constructor(code: String, state: Strings, kind: Int) : this(state, code, kind)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                // Only the exact string WON picks the won text. Any other code, including
                // lowercase or empty, shows the lost text.
                val isWon = code == "WON"
                val text = if (isWon) state.outcome.won else state.outcome.lost
                Text(
                    text = text
                )
            }
            1 -> {
                // When codeNames has no entry for the code, the raw code is shown instead.
                val note = state.codeNames[code]
                Text(
                    text = note ?: code
                )
            }
            2 -> {
                // The tag name is drawn small and padded, in the hint colour.
                val name = state.tag(code)
                Text(
                    text = name,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    color = AppColors.hint,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            3 -> {
                val url = state.linkTarget(code)
                LinkUtils.link(
                    code,
                    url
                )
            }
            4 -> {
                val line = state.label(code)
                hint(
                    code,
                    line,
                    null
                )
            }
            5 -> {
                val line = state.label(code)
                hint(
                    code,
                    line,
                    null
                )
            }
            6 -> {
                val isWon = code == "WON"
                val text = if (isWon) state.outcome.won else state.outcome.lost
                Text(
                    text = text
                )
            }
            7 -> {
                val name = state.label(code)
                Text(
                    text = name
                )
            }
            8 -> {
                val url = state.linkTarget(code)
                LinkUtils.link(
                    code,
                    url
                )
            }
            else -> {
                val fallback = state.linkTarget(code)
                LinkUtils.link(
                    code,
                    fallback
                )
            }
        }
    }
}
