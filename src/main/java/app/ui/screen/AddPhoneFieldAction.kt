/*
 * Builds a no-argument action that adds a blank phone channel to one contact when run.
 */
package app.ui.screen

import app.crm.ContactChannel
import app.crm.CrmContact

/** Appends an empty phone channel to the contact. */
internal class AddPhoneFieldAction(
    private val contactIndex: Int,
    private val onChange: (List<CrmContact>) -> Unit,
    private val contact: CrmContact,
    private val contacts: List<CrmContact>
) : () -> Unit {

    override fun invoke() {
        // The new channel is always added last. The contact is copied rather than changed, and the
        // copy goes to replaceContactAt with the index, the callback and the list captured at
        // construction.
        replaceContactAt(
            contactIndex,
            onChange,
            contact.copy(
                channels = contact.channels + ContactChannel("phone", "", null)
            ),
            contacts
        )
    }

}
