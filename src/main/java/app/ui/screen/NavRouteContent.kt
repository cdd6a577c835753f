/*
 * Draws the composable for one navigation route, chosen by kind. The untyped target and state are
 * cast to whatever that route needs. Kinds 0 to 5 take a CrmViewModel and a NavController, and any
 * other kind takes a SaveableStateHolder and a back-stack State. A kind that does not match the
 * objects passed in makes the casts throw ClassCastException.
 */
package app.ui.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.crm.viewmodel.CrmViewModel
import app.ui.NavDetailScaffold
import app.ui2.BetListScreen
import app.ui2.ClientDetailScreen
import app.ui2.MapScreen
import app.ui2.renderDetailScreen
import app.ui2.renderSearchScreen

class NavRouteContent(private val target: Any, private val kind: Int, private val state: Any) {
	@Composable
	operator fun invoke(navScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
		val obj = this.target
		when (this.kind) {
			0 -> ClientDetailScreen(obj as CrmViewModel, ClientRouteArgs(this.state as NavController, 0))
			1 -> {
				// A missing arguments bundle or a missing id key gives an empty id rather than
				// null.
				val string = navBackStackEntry.arguments?.getString("id") ?: ""
				renderDetailScreen(obj as CrmViewModel, string, ClientDeleteRoute(this.state as NavController, 7))
			}
			2 -> ClientListRoute(obj as CrmViewModel, ClientRouteArgs(this.state as NavController, 1))
			3 -> BetListScreen(obj as CrmViewModel, ClientRouteArgs(this.state as NavController, 2))
			4 -> MapScreen(obj as CrmViewModel, ClientRouteArgs(this.state as NavController, 3))
			5 -> renderSearchScreen(obj as CrmViewModel, ClientRouteArgs(this.state as NavController, 4))
			else -> {
				@Suppress("UNCHECKED_CAST")
				val entry = (this.state as State<List<NavBackStackEntry>>).value.lastOrNull { navBackStackEntry == it }
				if (entry != null) {
					NavDetailScaffold(entry, obj as SaveableStateHolder, NavArgs(entry, 3, navScope))
				}
			}
		}
	}
}
