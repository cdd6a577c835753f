package app.ui2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.ApiRoutes
import app.ui.screen.NavItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomNavScreen(viewModel: CrmViewModel) {
    val navController = rememberNavController()
    val strings = viewModel.getLocaleConfig()
    val showMenu = remember { mutableStateOf(false) }
    // Collected as state so currentRoute is recomputed after every navigation.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavHost has placed its first destination on the back stack.
    val currentRoute = navBackStackEntry?.destination?.route

    // Each route must match a destination registered in the NavHost below, or navigating to it
    // throws.
    val bottomNavItems = listOf(
        NavItem(
            ApiRoutes.Clients.route,
            strings.i.a,
            Icons.AutoMirrored.Filled.ListAlt
        ),
        NavItem(
            ApiRoutes.Pipeline.route,
            strings.i.b,
            Icons.Filled.FilterList
        ),
        NavItem(
            ApiRoutes.Deals.route,
            strings.i.c,
            Icons.Filled.Handshake
        ),
        NavItem(
            ApiRoutes.Map.route,
            strings.i.e,
            Icons.Filled.Map
        )
    )

    Scaffold(
        bottomBar = {
            BottomNavBar(
                navItems = bottomNavItems,
                currentRoute = currentRoute,
                onNavigate = { route ->
                    navController.navigate(route) {
                        // Pops back to the start destination so switching tabs never piles up
                        // history, saving the popped entries' state.
                        popUpTo(navController.graph.startDestinationId) {
                            saveState = true
                        }
                        // Reselecting the current tab reuses its entry, and restoreState brings
                        // back the state saved above.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                showMenu = showMenu,
                strings = strings
            )
        },
        content = { innerPadding ->
            NavHost(
                navController = navController,
                startDestination = ApiRoutes.Clients.route
            ) {
                composable(ApiRoutes.Clients.route) {
                    ClientsScreen(
                        viewModel = viewModel,
                        navController = navController
                    )
                }
                composable(ApiRoutes.Pipeline.route) {
                    CrmPipelineStrip(
                        viewModel = viewModel,
                        navController = navController
                    )
                }
                composable(ApiRoutes.Deals.route) {
                    DealsScreen(viewModel)
                }
                composable(ApiRoutes.Map.route) {
                    MapScreen(viewModel)
                }
            }
        }
    )

    // The sheet sits outside the Scaffold and exists only while showMenu is true; dismissing
    // clears the flag.
    if (showMenu.value) {
        ModalBottomSheet(
            onDismissRequest = { showMenu.value = false },
            content = {
                MoreMenuSheet(
                    strings = strings,
                    navController = navController,
                    showMenu = showMenu,
                    viewModel = viewModel
                )
            }
        )
    }
}

/**
 * Clears everything above Clients but keeps Clients, and reuses the top entry if it already has
 * this route.
 */
fun NavController.navigateToRoute(route: String) {
    navigate(route) {
        launchSingleTop = true
        restoreState = true
        popUpTo(ApiRoutes.Clients.route) { inclusive = false }
    }
}
