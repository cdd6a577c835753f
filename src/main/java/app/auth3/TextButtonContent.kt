/*
 * Chooses the label for a button's content slot from a numeric index, taking each label from
 * PasskeyStrings.
 */
package app.auth3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TextButtonContent(
    private val index: Int,
    private val strings: PasskeyStrings
) {
    /**
     * Because invoke is a RowScope extension, it can only be called inside row content, such as a
     * Button's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Some labels are shared: 2 and 5 both show retry, while 6, 8 and any other index show
        // dismiss. For example, index 10 falls to else and shows dismiss.
        when (index) {
            7 -> Text(strings.setup)
            0 -> Text(strings.confirm)
            1 -> Text(strings.cancel)
            9 -> Text(strings.manage)
            3 -> Text(strings.skip)
            4 -> Text(strings.later)
            8 -> Text(strings.dismiss)
            5 -> Text(strings.retry)
            2 -> Text(strings.retry)
            6 -> Text(strings.dismiss)
            else -> Text(strings.dismiss)
        }
    }
}
