package app.ui.screen

import androidx.navigation.NavController

/**
 * The id is appended as is; for example, id 42 gives the route "client/42".
 */
internal fun clientNavigation(
    registry: NavController
): (String) -> Unit = { id ->
    val route = "client/".plus(id)
    registry.navigate(route)
}
