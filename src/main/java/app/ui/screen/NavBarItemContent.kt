package app.ui.screen

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Slot content of a navigation bar item for [item]:
 *
 * - kind 0 — `icon` slot: the item's icon, described by its label
 * - kind 1 — `label` slot: the item's label on a single line
 */
class NavBarItemContent(
    private val kind: Int,
    private val item: NavItem,
) {
    @Composable
    operator fun invoke() {
        // Every kind other than 0 falls through to the label branch.
        when (kind) {
            // The label doubles as the icon's content description.
            0 -> Icon(item.icon, item.label)
            else -> Text(item.label, maxLines = 1)
        }
    }
}
