/*
 * Renders one client row by taking the client at the given index and passing it to
 * ClientRouteArgs. A click reports the client's id, and an edit saves a renamed copy in a
 * coroutine launched on the given scope.
 */
package app.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.crm.CrmClient
import app.crm.settings.ClientListSettings
import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.LazyItemContent(
    script: List<CrmClient>,
    navController: Int,
    settings: ClientListSettings,
    onClientClick: (String) -> Unit,
    scope: CoroutineScope,
    repository: CrmViewModel
) {
    // The Int navController is used as a list index, so it must lie within the list's bounds.
    val item = script[navController]
    ClientRouteArgs(
        item,
        settings,
        { onClientClick(item.id) },
        { value: String ->
            scope.launch { loadItemCoroutine(repository, item, value) }
        }
    )
}
