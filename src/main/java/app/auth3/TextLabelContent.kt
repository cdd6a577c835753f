/*
 * Draws one part of a passkey label chosen by index: 1 to 3 give text, 0 gives a shield icon, and
 * any other index gives the footer.
 */
package app.auth3

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TextLabelContent(
    private val index: Int,
    private val strings: PasskeyStrings
) {
    @Composable
    operator fun invoke() {
        when (index) {
            3 -> Text(strings.labelHint)
            2 -> Text(strings.labelBody)
            1 -> Text(strings.labelTitle)
            // This is the only branch that draws an icon instead of text. Accessibility services
            // read its contentDescription.
            0 -> Icon(
                imageVector = ShieldCheck(),
                contentDescription = strings.iconDescription
            )
            else -> Text(strings.labelFooter)
        }
    }
}
