/*
 * Draws one row of a lazy list for a given index, picking one of three layouts by mode. Modes 0
 * and 1 read the entry as a CrmDeal, and any other mode reads it as a CrmClient. The shared extra
 * value is cast differently per mode: a two-argument callback, a one-argument callback or a Pair.
 * The instance is invoked like a composable function for each index.
 */
package app.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.CrmDeal
import app.i18n.Strings
import app.ui.graphics.DispatchLambda
import app.ui.theme.CardBackground
import app.ui2.BetRow
import app.auth3.BrandContentLambda

internal class ItemListContent(private val mode: Int, private val entries: List<Any>, private val strings: Strings, private val onClick: (Any) -> Unit, private val extra: Any) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (mode) {
            0 -> {
                // The index must lie inside entries and the entry must be a CrmDeal, or the get or
                // the cast throws.
                val deal = entries[index] as CrmDeal
                BetRow(deal = deal, strings = strings, onClick = CardCallbackAction(onClick, deal, 0), onSave = DispatchLambda(extra as (Any, Int) -> Unit, 25, deal))
            }

            1 -> {
                val deal = entries[index] as CrmDeal
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp).clickable(onClick = CardCallbackAction(onClick, deal, 1)),
                    colors = CardDefaults.cardColors(containerColor = CardBackground),
                    content = DealCardContent(deal, strings, extra as (Any) -> Unit)
                )
            }

            else -> {
                val client = entries[index] as CrmClient
                ListItem(
                    headlineContent = ClientTextSlot(client, 1),
                    modifier = Modifier.clickable(onClick = ClientClickAction(onClick, client, 1)),
                    supportingContent = BrandContentLambda(strings, 17, client),
                    trailingContent = BrandContentLambda(extra as Pair<*, *>, 18, client)
                )
            }
        }
    }
}
