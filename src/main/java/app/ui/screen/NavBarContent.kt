/*
 * Builds navigation bar items inside the caller's RowScope. Route items navigate through
 * onNavigate, while the trailing extra item only sets the shared boolean state to true. Selection
 * is a plain string comparison, so a null selectedKey leaves every route item unselected.
 */
package app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.i18n.Strings

/**
 * Content of a navigation bar: one item per entry of [items], selected when its
 * route equals [selectedKey], followed by one more item that sets [selectionState].
 */
class NavBarContent(
    private val items: List<NavItem>,
    private val selectedKey: String?,
    private val onNavigate: (String) -> Unit,
    private val selectionState: MutableState<Boolean>,
    private val strings: Strings,
) {
    /**
     * The RowScope is passed explicitly because NavigationBarItem is an extension on RowScope and
     * must be called through it.
     */
    @Composable
    fun invoke(scope: RowScope) {
        items.forEach { item ->
            scope.NavigationBarItem(
                selected = selectedKey == item.route,
                onClick = { onNavigate(item.route) },
                icon = { NavBarItemContent(0, item)() },
                label = { NavBarItemContent(1, item)() },
            )
        }
        // This item is always drawn unselected, and its keyless remembered handler only ever sets
        // the state to true.
        scope.NavigationBarItem(
            selected = false,
            onClick = remember { { selectionState.value = true } },
            icon = { Icon(Icons.Filled.MoreHoriz, strings.nav.more) },
            label = { Text(strings.nav.more, maxLines = 1) },
        )
    }
}
