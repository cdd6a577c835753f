package app.ui.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import app.crm.CrmContact
import app.i18n.LabelSet

/** The contact card's primary mark: a filled star on the primary contact, else an outlined one ([size] sp). */
class ClientIconContent(private val contact: CrmContact, private val size: Int, private val labels: LabelSet) {
    @Composable
    operator fun invoke() {
        Text(if (contact.primary == true) "\u2605" else "\u2606", fontSize = size.sp)
    }
}
