package app.ui.screen

import androidx.navigation.NavController

/** Opens a client's detail screen by id. */
typealias ClientNavigation = (String) -> Unit

/**
 * The id is appended as is; for example, id 42 gives the route "client/42".
 */
internal fun clientNavigation(
    registry: NavController
): ClientNavigation = { id ->
    val route = "client/".plus(id)
    registry.navigate(route)
}
