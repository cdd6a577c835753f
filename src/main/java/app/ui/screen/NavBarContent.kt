package app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import app.i18n.Strings

/**
 * Content of a navigation bar: one item per entry of [items], selected when its
 * route equals [selectedKey], followed by one more item that acts on [selectionState].
 */
class NavBarContent(
    private val items: List<NavItem>,
    private val selectedKey: String?,
    private val navController: NavController,
    private val selectionState: MutableState<Any?>,
    private val strings: Strings,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // An item is selected only when its route equals selectedKey. A null selectedKey matches
        // no item unless a route is also null.
        items.forEach { item ->
            scope.NavigationBarItem(
                selected = selectedKey == item.route,
                onClick = NavItemClick(item, 16, navController = navController),
                icon = { NavBarItemContent(0, item)() },
                label = { NavBarItemContent(1, item)() },
            )
        }
        // The trailing item is never shown as selected. Its unkeyed handler stays tied to the
        // selectionState from the first composition.
        scope.NavigationBarItem(
            selected = false,
            onClick = remember { ActionHandler(15, selectionState) },
            icon = { ContentLambda2(strings, 5)() },
            label = { ContentLambda2(strings, 6)() },
        )
    }
}
