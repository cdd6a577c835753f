/*
 * Builds the editing card for one contact: a header row with the name field and two icon buttons,
 * a comment field, one row per channel, and an add button at the bottom. Every callback is built
 * from the full items list, this card's index and onSelect, which accepts a whole list. The card
 * keeps no mutable state of its own, so each composition redraws everything from state.
 */
package app.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.ContactLinks
import app.crm.CrmContact
import app.i18n.LabelSet
import androidx.compose.foundation.layout.Spacer
import app.ui.common.ClientIconContent

/** ItemCardContent — edits one contact: name, comment and its channels, with a button to add a channel. */

class ItemCardContent(
    val state: CrmContact,
    val index: Int,
    val onSelect: (List<CrmContact>) -> Unit,
    val items: List<CrmContact>,
    val actions: LabelSet,
    val context: Context
) {
    /**
     * The operator form lets a caller run an instance like a composable function; the 10 dp
     * padding goes on the outer Column only, and the inner rows start from a fresh Modifier.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        val modifier = Modifier.padding(10.dp)

        // A null name is shown as an empty field, because the text field needs a non-null String.
        val name: String = state.name ?: ""
        Column(modifier = modifier) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This passes 0 as the second argument, where the comment field below passes 1, so
                // the two fields share one change class and differ only by that argument.
                OutlinedTextField(
                    value = name,
                    onValueChange = ClientFieldChange(index, 0, onSelect, state, items),
                    modifier = Modifier.weight(1f),
                    placeholder = { LabelContent(actions, 0)() },
                    singleLine = true
                )
                // This overload gets the list before the index, with no trailing number.
                IconButton(onClick = ContactListAction(onSelect, items, index)) {
                    ClientIconContent(state, 10, actions)()
                }
                // This ContactListAction overload takes an extra 1, unlike the icon button above it, so
                // the two buttons run different actions.
                IconButton(onClick = ContactListAction(onSelect, index, items, 1)) {
                    LabelContent(actions, 1)()
                }
            }  // end header row
            // A null comment is shown as empty, as with the name.
            OutlinedTextField(
                value = state.comment ?: "",
                onValueChange = ClientFieldChange(index, 1, onSelect, state, items),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { LabelContent(actions, 2)() },
                singleLine = true
            )
            // Puts a 6 dp gap between the comment field and the first channel row.
            Spacer(Modifier.height(6.dp))

            // The position i goes to every per-channel callback along with the card index, so each
            // callback is tied to one channel of one contact.
            state.channels.forEachIndexed { i, channel ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This updater takes the index first, while the text field's updater takes the
                    // channel first, so the two calls reach different overloads.
                    ContactListUpdater.ChannelTypeSelector(
                        channel.type,
                        ContactFieldUpdater(index, state, i, channel, onSelect, items)
                    )
                    // When the field is empty, the channel type's text is shown as its
                    // placeholder.
                    OutlinedTextField(
                        value = channel.value,
                        onValueChange = ContactFieldUpdater(channel, index, state, i, onSelect, items),
                        modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
                        placeholder = { Text(channel.type.toString()) },
                        singleLine = true
                    )
                    // Open button only for channels that have a link
                    val link = ContactLinks.buildLink(channel.type, channel.value)
                    if (link != null) {
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an
                        // Activity.
                        IconButton(
                            onClick = {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            },
                            content = ItemCardSingletons.openLinkIcon
                        )
                    }
                    // This button is built per channel, from both the card index and the channel
                    // position i.
                    IconButton(onClick = ContactSelectionAction(index, i, onSelect, state, items)) {
                        LabelContent(actions, 3)()
                    }
                }
            }
            // It sits after the loop, so it stays below the last channel row, even when there are
            // no channels.
            TextButton(onClick = AddPhoneFieldAction(index, onSelect, state, items)) {
                ActionLabelContent(actions, 1)()
            }
        }
    }
}
