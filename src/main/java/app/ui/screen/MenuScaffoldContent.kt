/*
 * Renders one of three menu or toolbar layouts chosen by kind, all sharing the selection and
 * expanded holders passed in by the caller. Each item or button gets a click handler built around
 * those same holders, so whatever a handler writes is seen by every composable reading those
 * states. Handlers are wrapped in remember, so they survive recomposition and are rebuilt only
 * when their keys change.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.crm.LeadDefaults
import app.crm.Period
import app.i18n.Strings

/**
 * Content lambdas working on [selection] and [expanded]. `kind`:
 * - 0 — dropdown items, one per [LeadDefaults.contactActivityTypes] entry
 * - 1 — scaffold actions: a text button and an icon button in a row
 * - 2 — dropdown items, one per [Period]
 */
class MenuScaffoldContent(
    private val kind: Int,
    private val strings: Strings,
    private val selection: MutableState<String?>,
    private val expanded: MutableState<Boolean>,
) {
    /**
     * Not declared operator, so callers must write invoke() explicitly rather than calling the
     * instance like a function.
     */
    @Composable
    fun invoke() {
        // Any kind other than 0 or 1 falls to the Period branch, so kind 2 and kind 7 render the
        // same items.
        when (kind) {
            0 -> {
                // The handler is keyed on type alone, so it keeps the selection and expanded
                // holders it was first built with until type changes.
                LeadDefaults.contactActivityTypes.forEach { type ->
                    DropdownMenuItem(
                        text = { MenuItemLambda(strings, type, 1)() },
                        onClick = remember(type) { OrderRequestTask(type, selection, expanded) },
                    )
                }
            }
            1 -> {
                Row {
                    // The handler is rebuilt whenever a different selection holder is passed in.
                    TextButton(
                        onClick = remember(selection) { ActionHandler(28, selection) },
                    ) {
                        ScreenLambda(strings, selection, 5)()
                    }
                    // The handler is remembered without keys, so it is built once for as long as
                    // this call site stays in composition.
                    IconButton(
                        onClick = remember { ActionHandler(29, expanded) },
                    ) {
                        ContentLambda2(strings, 16)()
                    }
                }
            }
            else -> {
                // Period.entries follows enum declaration order, so the items appear in that
                // order.
                Period.entries.forEach { p ->
                    DropdownMenuItem(
                        text = { TextLambda(p, 19, strings = strings)() },
                        onClick = remember(selection, p) { OrderRequestTask(p, selection, expanded, 6) },
                    )
                }
            }
        }
    }
}
