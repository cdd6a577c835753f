/*
 * Builds a navigation action for a numeric variant. Variants 0 to 6 navigate to fixed ApiRoutes
 * destinations through the app.ui2 navigateToRoute extension. Variant 7 and every unmatched value
 * pop the back stack, and variant 8 only creates a NavInflater. The return type is () -> Any so
 * that the Unit lambdas and the inflater lambda can share one type.
 */
package app.ui.screen

import androidx.navigation.NavController
import androidx.navigation.NavInflater
import app.ui2.navigateToRoute

internal fun navigateToRoute(
    variant: Int,
    registry: NavController
): () -> Any = when (variant) {
        0 -> {
            {
                val route = ApiRoutes.Flyers.route
                registry.navigateToRoute(route)
            }
        }
        1 -> {
            {
                val route = ApiRoutes.Reports.route
                registry.navigateToRoute(route)
            }
        }
        2 -> {
            {
                val route = ApiRoutes.Flyer.route
                registry.navigateToRoute(route)
            }
        }
        3 -> {
            {
                val route = ApiRoutes.BusinessCards.route
                registry.navigateToRoute(route)
            }
        }
        4 -> {
            {
                val route = ApiRoutes.Codes.route
                registry.navigateToRoute(route)
            }
        }
        5 -> {
            {
                val route = ApiRoutes.Profile.route
                registry.navigateToRoute(route)
            }
        }
        6 -> {
            {
                val route = ApiRoutes.Settings.route
                registry.navigateToRoute(route)
            }
        }
        7 -> {
            {
                registry.popBackStack()
                // popBackStack returns a Boolean, and this explicit Unit makes the lambda yield
                // Unit instead.
                Unit
            }
        }
        8 -> {
            {
                // This returns a new inflater and navigates nowhere.
                NavInflater(registry.context, registry.navigatorProvider)
            }
        }
        else -> {
            {
                registry.popBackStack()
                Unit
            }
        }
    }
