package app.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.crm.ContactLinks
import app.crm.CrmContact
import app.crm.LeadDefaults
import app.i18n.LabelSet

/** Field 0 sets the contact's name, field 1 its comment. */
internal class ClientFieldChange(
    private val index: Int,
    private val field: Int,
    private val onChange: (List<CrmContact>) -> Unit,
    private val contact: CrmContact,
    private val contacts: List<CrmContact>,
) : (String) -> Unit {
    override fun invoke(value: String) =
        replaceContactAt(index, onChange, if (field == 0) contact.copy(name = value) else contact.copy(comment = value), contacts)
}

/** The contact card's texts: 0 the name hint, 1 remove the contact, 2 the comment hint, 3 remove a channel. */
internal class LabelContent(private val labels: LabelSet, private val kind: Int) {
    @Composable
    operator fun invoke() {
        Text(when (kind) { 0 -> labels.contactName; 1 -> "\u2715"; 2 -> labels.contactComment; else -> "\u2212" })
    }
}

/** The card's add buttons: 1 adds a channel, anything else a contact. */
internal class ActionLabelContent(private val labels: LabelSet, private val kind: Int) {
    @Composable
    operator fun invoke() {
        Text(if (kind == 1) labels.addChannel else labels.addContact)
    }
}

internal object ItemCardSingletons {
    /** The open-link button's glyph. */
    val openLinkIcon: @Composable () -> Unit = { Text("\u2197") }
}

internal object ContactListUpdater {
    /** A channel's type as its icon and label, with a menu of every type. */
    @Composable
    fun ChannelTypeSelector(type: String, onSelect: (Any) -> Unit) {
        val open = remember { mutableStateOf(false) }
        Box {
            TextButton(onClick = { open.value = true }) { Text(ContactLinks.infoFor(type).let { it.icon + " " + it.label }) }
            DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                ContactLinks.types.forEach { t ->
                    DropdownMenuItem(text = { Text(ContactLinks.infoFor(t).label) }, onClick = { open.value = false; onSelect(t) })
                }
            }
        }
    }
}

/** A lead status as a coloured label. */
@Composable
fun StatusBadge(status: String, label: String) {
    Text(label, color = Color((LeadDefaults.leadStatusColors[status] as Long?) ?: 0xFF94A3B8L), fontWeight = FontWeight.SemiBold)
}

/** An ISO time as "yyyy-MM-dd HH:mm"; none gives an empty text. */
fun formatTimestamp(time: String?): String = time?.take(16)?.replace('T', ' ').orEmpty()

/** A menu's entries: a label and its action each. */
class MenuActions(val items: List<Pair<String, () -> Unit>>)
