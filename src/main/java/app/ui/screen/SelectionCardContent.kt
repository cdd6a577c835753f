/*
 * Draws a client card and its status menu. The card (kind 1) embeds the menu (kind 0) by building
 * another instance with the same client, boolean state, strings and selection state. That boolean
 * state decides whether the dropdown is expanded, and the menu-button and dismiss handlers are
 * built around it. The status item handlers are built around it as well. Status changes go through
 * the nullable selectionState captured in each status item's handler.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.crm.CrmClient
import app.crm.LeadDefaults
import app.crm.viewmodel.SelectionState
import app.i18n.Strings
import app.ui.theme.AppColors
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * Bodies of the client cards. `kind`:
 * - 0 — status menu: a header and one item per lead status other than the client's own
 * - 1 — card body: name, contact name, address, next contact date and a menu button
 */
class SelectionCardContent(
    private val kind: Int,
    private val item: CrmClient,
    private val state: MutableState<Boolean>,
    private val strings: Strings,
    private val selectionState: SelectionState?,
) {
    /**
     * Declared operator, so an instance can be called directly, as in SelectionCardContent(...)().
     */
    @Composable
    operator fun invoke() {
        // Any kind other than 0 renders the full card.
        when (kind) {
            0 -> {
                Text(
                    text = strings.clientCard.statusMenuTitle,
                    modifier = androidx.compose.ui.Modifier.padding(
                        horizontal = 12.dp,
                        vertical = 4.dp,
                    ),
                    color = AppColors.TextMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
                // If leadStatusNames holds three names and the client's status is one of them, two
                // items appear. A status matching none of them leaves all three listed.
                LeadDefaults.leadStatusNames
                    .filter { it != item.status }
                    .forEach { status ->
                        DropdownMenuItem(
                            text = { MenuItemLambda(status, strings, 9)() },
                            onClick = remember(selectionState, status) {
                                // The handler is remembered per selectionState and status, so
                                // passing a different selection-state object rebuilds it, while
                                // the state holder stays the one from first composition.
                                CardItemLambda(selectionState, status, state, 5)
                            },
                        )
                    }
            }
            else -> {
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column all the width left over after the fixed 28
                    // dp menu button, which keeps the button at the row's end.
                    Column(modifier = androidx.compose.ui.Modifier.weight(1f)) {
                        // An empty or whitespace-only name shows a dash instead.
                        Text(
                            item.name.ifBlank { "—" },
                            fontWeight = i1.k_2.y,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Null and blank contact names are both skipped, so no empty line takes up
                        // space.
                        item.contactName?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                it,
                                color = AppColors.TextSecondary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The address follows the same rule: a null or blank value draws nothing.
                        item.address?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                it,
                                color = AppColors.TextMuted,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // A date is shown only when present, and an overdue one switches to the
                        // overdue color.
                        item.nextContactAt?.let { ts ->
                            Text(
                                "→ " + ts.formatDate(),
                                color = if (ts.isOverdue) AppColors.Overdue else AppColors.TextSecondary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // Menu button with its dropdown anchored in the same box.
                    Box {
                        // The handler is remembered without keys, so it is built once around this
                        // state holder.
                        IconButton(
                            onClick = remember { MenuStateAction(16, state) },
                            modifier = androidx.compose.ui.Modifier.size(28.dp),
                        ) {
                            ContentLambda2(strings, 27)()
                        }
                        // Expansion reads state.value, so any handler that writes this holder
                        // opens or closes the menu on the next recomposition.
                        DropdownMenu(
                            expanded = state.value,
                            onDismissRequest = remember { MenuStateAction(17, state) },
                        ) {
                            // The menu body is this same class at kind 0 with identical arguments,
                            // so the status items and the menu button share one state holder.
                            SelectionCardContent(0, item, state, strings, selectionState)()
                        }
                    }
                }
            }
        }
    }
}
