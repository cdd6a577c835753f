/*
 * Renders the deals list from the held deals, label and strings; every variant value leads to the
 * same DealsScreens.DealsList call, so output depends only on those three.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.crm.CrmDeal
import app.i18n.Strings
import app.ui2.DealsScreens

class ComposableWithSession(
    val items: List<CrmDeal>,
    val label: String,
    val navigator: Strings,
    val variant: Int,
) {
    @Composable
    fun Content() {
        when (variant) {
            0 -> DealsScreens.DealsList(items, label, navigator)
            else -> DealsScreens.DealsList(items, label, navigator)
        }
    }
}
