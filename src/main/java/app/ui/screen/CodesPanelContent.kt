/*
 * Content hands the view model, code list, strings, action callback and route arguments straight
 * to BetListContent, so this class only holds those values as an object.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui2.BetListContent

class CodesPanelContent(
    private val repository: CrmViewModel,
    private val codes: List<String>,
    private val config: Strings,
    private val onAction: (Int) -> Unit,
    private val theme: ClientRouteArgs,
    private val flags: Int,
    private val mode: Int
) {
    
    @Composable
    fun Content() {
        BetListContent(repository,codes,config,onAction,theme)
    }
    
}
