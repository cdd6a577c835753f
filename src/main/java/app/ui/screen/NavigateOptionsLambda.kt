/*
 * Shared navigation options and small callbacks. The options pop back to the Clients route, saving
 * and restoring state and keeping a single top destination.
 */
package app.ui.screen

import androidx.navigation.NavOptionsBuilder
import app.crm.CrmDeal

internal val navigateOptionsLambda: NavOptionsBuilder.() -> Unit = {
    val route = ApiRoutes.Clients.route
    popUpTo(route) {
        saveState = true
    }
    launchSingleTop = true
    restoreState = true
}

internal val ignoreText: (String) -> Unit = { }

/**
 * A null deal text becomes an empty string.
 */
internal val dealPrimaryText: (CrmDeal) -> String = { it.primaryText ?: "" }

internal val dealSecondaryText: (CrmDeal) -> String = { it.secondaryText ?: "" }
