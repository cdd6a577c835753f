/*
 * Builds a no-argument action that deletes one channel from a captured contact. The shortened copy
 * goes to replaceContactAt together with the contact's index, the callback and the list. Only kind
 * 0 is ever set, so the else branch is never taken.
 */
package app.ui.screen

import app.crm.CrmContact

/**
 * Shared no-argument action.
 * Kind 0 removes a channel from a contact; no other kind is built.
 */
internal class ContactSelectionAction : () -> Unit {
    private val kind: Int
    private val contactIndex: Int
    private val contact: Any
    private val channelIndex: Int
    private val onChange: Any
    private val contacts: Any

    constructor(
        contactIndex: Int,
        channelIndex: Int,
        onChange: (List<CrmContact>) -> Unit,
        contact: CrmContact,
        contacts: List<CrmContact>
    ) {
        kind = 0
        this.contactIndex = contactIndex
        this.contact = contact
        this.channelIndex = channelIndex
        this.onChange = onChange
        this.contacts = contacts
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val current = contact as CrmContact
                // Works on the contact captured at construction. For channels [a, b, c] and
                // channelIndex 1, the result is [a, c]. An index outside the list makes removeAt
                // throw.
                val chs = current.channels.toMutableList().apply { removeAt(channelIndex) }
                replaceContactAt(
                    contactIndex,
                    onChange as (List<CrmContact>) -> Unit,
                    current.copy(channels = chs),
                    contacts as List<CrmContact>
                )
                Unit
            }
            else -> Unit
        }
    }
}
