/*
 * Forwards all five arguments, in their given order, unchanged to DialogScreens.labeledTextField.
 */
package app.ui.screen

import androidx.compose.runtime.Composable
import app.ui2.DialogScreens

@Composable 
private fun FormContent(strings: String, onValueChange: ActionSlot, cardType: String, onDismiss: Int, onBackClick: String) { 
    DialogScreens.labeledTextField(strings, onValueChange, cardType, onDismiss, onBackClick)
}
