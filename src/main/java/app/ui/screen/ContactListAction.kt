/*
 * Changes a whole contact list from a captured list, index and callback, choosing its behaviour by
 * a kind value. Kind 0 rewrites primary flags. Kind 1 drops one entry. Any other kind does
 * nothing.
 */
package app.ui.screen

import app.crm.CrmContact

/**
 * Shared no-argument action.
 * Kind 0 marks the contact at [setAsPrimary] as primary, kind 1 removes the entry at [setAsPrimary],
 * any other kind does nothing.
 */
internal class ContactListAction : () -> Unit {
    private val kind: Int
    private val onChange: Any
    private val contacts: Any
    private val setAsPrimary: Int

    constructor(onChange: (List<CrmContact>) -> Unit, contacts: List<CrmContact>, setAsPrimary: Int) {
        kind = 0
        this.onChange = onChange
        this.contacts = contacts
        this.setAsPrimary = setAsPrimary
    }

    /**
     * Here the caller passes kind directly, so values other than 0 and 1 yield a no-op.
     */
    constructor(onChange: Any, setAsPrimary: Int, contacts: Any, kind: Int) {
        this.kind = kind
        this.setAsPrimary = setAsPrimary
        this.onChange = onChange
        this.contacts = contacts
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                // Exactly the contact at the index is marked primary and every other is cleared.
                // An index outside the list clears every flag.
                val updated = (contacts as List<CrmContact>).mapIndexed { index, contact ->
                    contact.copy(primary = index == setAsPrimary)
                }
                (onChange as (List<CrmContact>) -> Unit)(updated)
                Unit
            }
            1 -> {
                // removeAt throws if the index is outside the list, so the callback is then not
                // called.
                val updated = (contacts as List<Any?>).toMutableList()
                updated.removeAt(setAsPrimary)
                (onChange as (List<Any?>) -> Unit)(updated)
                Unit
            }
            else -> Unit
        }
    }
}
