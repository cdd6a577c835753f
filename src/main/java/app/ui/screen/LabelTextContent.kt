/*
 * Shows one label by index: 0 gives the admin text, 1 the client text, and any other value the
 * count text.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.i18n.CodesStrings

class LabelTextContent(
    private val info: CodesStrings,
    private val index: Int
) {
    
    @Composable
    fun Content() {
        when (index) {
            0 -> Text(info.admin)
            1 -> Text(info.client)
            else -> Text(info.count)
        }
    }
    
}
