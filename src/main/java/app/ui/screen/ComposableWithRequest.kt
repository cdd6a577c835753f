/*
 * Renders DetailScreens.ConfigDetails with the held strings and config; the variant value selects
 * between branches that both make this same call.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.crm.DetailConfig
import app.i18n.Strings
import app.ui2.DetailScreens

class ComposableWithRequest(
    val navigator: Strings,
    val config: DetailConfig,
    val variant: Int,
) {
    @Composable
    fun Content() {
        when (variant) {
            0 -> DetailScreens.ConfigDetails(navigator, config)
            else -> DetailScreens.ConfigDetails(navigator, config)
        }
    }
}
