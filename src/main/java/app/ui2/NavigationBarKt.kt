/*
 * Builds the app's main shell: a Scaffold whose bottom bar switches between four tab routes, whose
 * content is a NavHost holding every screen, and whose snackbar shows the view model's message. A
 * "more" item in the bar sets a shared flag that opens a bottom sheet listing the routes without a
 * tab, plus sign-out. Tab taps pop back to the start destination and save that state, while the
 * sheet reaches its routes through a separately imported navigateToRoute. The language flow keys
 * the Strings, so labels rebuild when the language changes.
 */
package app.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ViewModelAction
import app.i18n.Strings
import app.ui.screen.ApiRoutes
import app.ui.screen.NavBarContent
import app.ui.screen.NavItem
import app.ui.screen.clientNavigation
import app.ui.screen.navigateToRoute

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomNavScreen(viewModel: CrmViewModel) {
    val navController = rememberNavController()
    // Read so that a language change recomposes the host with the new texts.
    val language by viewModel.languageFlow.collectAsState()
    // getLocaleConfig runs again only when language changes; other recompositions reuse the cached
    // Strings.
    val strings = remember(language) { viewModel.getLocaleConfig() }
    // This flag is shared: the bar's "more" item sets it, and the sheet's dismiss handler and
    // entries clear it.
    val showMenu = remember { mutableStateOf(false) }
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is the destination's route pattern, such as "client/{id}", not the filled-in path. It
    // is null until the graph has an entry.
    val currentRoute = navBackStackEntry?.destination?.route

    // The list order is the tab order. The labels come from the current strings, so it is rebuilt
    // on each recomposition.
    val bottomNavItems = listOf(
        NavItem(
            ApiRoutes.Clients.route,
            strings.nav.clients,
            Icons.AutoMirrored.Filled.ListAlt
        ),
        NavItem(
            ApiRoutes.Pipeline.route,
            strings.nav.pipeline,
            Icons.Filled.FilterList
        ),
        NavItem(
            ApiRoutes.Deals.route,
            strings.nav.deals,
            Icons.Filled.Handshake
        ),
        NavItem(
            ApiRoutes.Map.route,
            strings.nav.map,
            Icons.Filled.Map
        )
    )

    // The view model's message (a failed mutation, a saved profile, the map's location error) shows
    // once over the current screen, then is cleared.
    val snackbar = remember { SnackbarHostState() }
    val message by viewModel.errorFlow.collectAsState()
    // The effect is keyed on the message, so a new message restarts it and cancels a snackbar
    // still showing. showSnackbar suspends until dismissal, and errorState is cleared only after
    // that.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); viewModel.errorState.value = null } }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            BottomNavBar(
                navItems = bottomNavItems,
                currentRoute = currentRoute,
                onNavigate = { route ->
                    navController.navigate(route) {
                        // Each tab switch pops everything above the start destination and saves
                        // its state. The stack therefore stays at Clients plus at most one tab,
                        // e.g. Clients then Deals, not Clients, Map, Deals.
                        popUpTo(navController.graph.startDestinationId) {
                            saveState = true
                        }
                        // Reselecting the current tab reuses its entry, and restoreState brings
                        // back the state saved above; the start tab's saved state is what was
                        // popped off it (a More screen, a client page), so Clients shows its list.
                        launchSingleTop = true
                        restoreState = route != ApiRoutes.Clients.route
                    }
                },
                showMenu = showMenu,
                strings = strings
            )
        },
        content = { innerPadding ->
            NavHost(
                navController = navController,
                startDestination = ApiRoutes.Clients.route,
                modifier = Modifier.padding(innerPadding)
            ) {
                composable(ApiRoutes.Clients.route) {
                    ClientsScreen(
                        viewModel = viewModel,
                        navController = navController
                    )
                }
                // DispatchLambda opcode 23's client route: NavRouteContent kind 1's detail screen for the
                // {id} argument; a deleted client goes back to where it was opened.
                composable("client/{id}") { entry ->
                    renderDetailScreen(viewModel, entry.arguments?.getString("id") ?: "") { navController.popBackStack() }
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
                composable(ApiRoutes.Reports.route) {
                    ReportsScreen(viewModel)
                }
                // Reports, Profile, Settings and Codes have no tab; the sheet's list reaches them.
                composable(ApiRoutes.Profile.route) { ProfileRoute(viewModel) }
                composable(ApiRoutes.Map.route) {
                    MapScreen(viewModel, clientNavigation(navController))
                }
                composable(ApiRoutes.Settings.route) {
                    SettingsRoute(viewModel)
                }
                composable(ApiRoutes.Codes.route) {
                    app.ui.screen.CodesScreen(viewModel)
                }
                // flyerRoutes adds further destinations to this same graph builder.
                flyerRoutes(viewModel)
            }
        }
    )

    // The sheet exists only while the flag is true. Dismissing it by swipe or scrim resets the
    // flag.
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
 * This pops to Clients by route and keeps it, since inclusive is false. No saveState is set, so
 * popped entries are discarded, while restoreState still brings back any state that tab switches
 * saved for the target.
 */
fun NavController.navigateToRoute(route: String) {
    navigate(route) {
        launchSingleTop = true
        restoreState = true
        popUpTo(ApiRoutes.Clients.route) { inclusive = false }
    }
}

/** Whether the graph has a destination for [route]. */
fun NavController.hasRoute(route: String): Boolean = graph.findNode(route) != null

/** The bottom bar: [navItems] as tabs, then a "more" item that sets [showMenu]. */
@Composable
fun BottomNavBar(
    navItems: List<NavItem>,
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    showMenu: MutableState<Boolean>,
    strings: Strings
) {
    // NavBarContent returns a content block, which is run against the NavigationBar's row scope
    // through this.
    NavigationBar { NavBarContent(navItems, currentRoute, onNavigate, showMenu, strings).invoke(this) }
}

/**
 * The routes without a tab, in navigateToRoute's variant order (0 Flyers ... 6 Settings), then
 * sign-out. Picking an entry closes the sheet first.
 */
@Composable
fun MoreMenuSheet(
    strings: Strings,
    navController: NavController,
    showMenu: MutableState<Boolean>,
    viewModel: CrmViewModel
) {
    val nav = strings.nav
    // routes and labels are parallel lists: index i of one pairs with index i of the other, and
    // that index is also the variant number. Labels drive the loop, so a label without a matching
    // route would index past the end of routes.
    val routes = listOf(ApiRoutes.Flyers, ApiRoutes.Reports, ApiRoutes.Flyer, ApiRoutes.BusinessCards, ApiRoutes.Codes, ApiRoutes.Profile, ApiRoutes.Settings)
    val labels = listOf(nav.flyers, nav.reports, nav.flyer, nav.businessCards, nav.codes, nav.profile, nav.settings)
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        // The variant stays the list index even when entries are skipped, so hiding a route never
        // renumbers the others.
        labels.forEachIndexed { variant, label ->
            // A route whose screen is not in the graph yet has no entry.
            if (navController.hasRoute(routes[variant].route)) ListItem(
                headlineContent = { Text(label) },
                modifier = Modifier.clickable {
                    // The sheet is closed before navigating, so it does not stay open over the new
                    // screen.
                    showMenu.value = false
                    // The variant index and the controller build a handler, which is invoked at
                    // once.
                    navigateToRoute(variant, navController)()
                }
            )
        }
        // Sign-out is listed whatever routes the graph has.
        ListItem(
            headlineContent = { Text(nav.signOut) },
            modifier = Modifier.testTag("sign-out").clickable {
                showMenu.value = false
                // As with the entries above, the action is built and then invoked in the same
                // click.
                ViewModelAction(viewModel, 2)()
            }
        )
    }
}
