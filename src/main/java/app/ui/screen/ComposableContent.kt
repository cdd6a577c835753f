/*
 * Renders the session client's id as a single Text, whichever variant value is passed in.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.crm.CrmClient

class ComposableContent(
    val session: CrmClient,
    val variant: Int,
) {
    @Composable
    fun Content() {
        when (variant) {
            0 -> Text(session.id)
            else -> Text(session.id)
        }
    }
}
