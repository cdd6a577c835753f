/*
 * Provides two composable bodies that share one open flag: a button label that switches text while
 * the flag is set, and dropdown items, one for each configured currency.
 */
package app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.crm.PipelineConfig

internal class ButtonLambda(
    private val kind: Int,
    private val isOpen: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The text shown depends only on isOpen, so the label changes as soon as the shared flag
        // flips.
        Text(
            if (isOpen.value) "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u043c\u2026"
            else "\ud83d\udd13 \u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u0431\u0438\u043d\u0435\u0442"
        )
    }

    @Composable
    operator fun invoke(close: () -> Unit) {
        for (s in PipelineConfig.currencies) {
            val content: @Composable () -> Unit = { TextContent(s, 7).invoke() }
            // Keying remember on the currency and close keeps one stable click handler for each
            // item across recompositions, until either key changes.
            val onClick = remember(s, close) { SetValueAction(s, close, isOpen, 0) }
            DropdownMenuItem(text = content, onClick = onClick)
        }
    }
}
