/*
 * Fills a dropdown menu with one item per lead status name, each passing its name to onDismiss.
 * For any card type other than 0, a title item that toggles virtualContextMenu comes before the
 * status items.
 */
package app.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.crm.LeadDefaults
import app.i18n.Strings

@Composable 
private fun ColumnScope.DropdownMenuContent(
    cardType: Int, 
    onDismiss: ActionSlot, 
    strings: Strings, 
    virtualContextMenu: MutableState<Boolean>
) { 
    if (cardType == 0) {
        LeadDefaults.leadStatusNames.forEach { statusName ->
            DropdownMenuItem(
                text = { Text(statusName) }, 
                onClick = { onDismiss(statusName) }
            )
        }
    } else {
        // Clicking the title flips the flag instead of setting it, so a second click undoes the
        // first, and it never calls onDismiss.
        DropdownMenuItem(
            text = { Text(strings.title) }, 
            onClick = { virtualContextMenu.value = !virtualContextMenu.value }
        )
        LeadDefaults.leadStatusNames.forEach { statusName ->
            DropdownMenuItem(
                text = { Text(statusName) }, 
                onClick = { onDismiss(statusName) }
            )
        }
    }
}
