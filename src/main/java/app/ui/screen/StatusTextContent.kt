/*
 * Shows one text label from the contacts strings, picked by an integer mode given at construction.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.i18n.ContactsTexts

class StatusTextContent(
    private val strings: ContactsTexts,
    private val mode: Int,
) {
    @Composable
    operator fun invoke() {
        // Modes 0, 1 and 2 map to fixed labels; any other value, including negatives, falls
        // through to the status label.
        when (mode) {
            0 -> {
                Text(text = strings.clientNumber)
            }
            1 -> {
                Text(text = strings.agreementNumber)
            }
            2 -> {
                Text(text = strings.record)
            }
            else -> {
                Text(text = strings.status)
            }
        }
    }
}
