/*
 * Picks a dialog body by card type: 0 gives the status switch, and any other value gives the
 * message dialog, with the same arguments.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.i18n.Strings
import app.ui2.DialogScreens
import app.ui2.MessageDialog

@Composable 
private fun ContentWrapper2(cardType: Int, value: String, strings: Strings, onRetryClick: ActionSlot) { 
    if (cardType == 0) {
        DialogScreens.statusSwitch(value, strings, onRetryClick) 
    } else {
        MessageDialog(value, strings, onRetryClick) 
    }
}
