/*
 * Edits one channel of one contact from a single string argument, using a kind field that the
 * constructor chooses. The two constructors take the same values and differ only in parameter
 * order. Every value is stored untyped and cast back in invoke. Both branches copy the channel
 * list, replace the entry at channelAtIndex and pass a copied contact to replaceContactAt.
 */
package app.ui.screen

import app.crm.ContactChannel
import app.crm.CrmContact

/**
 * Shared one-argument action.
 * Kind 0 changes a channel's type, kind 1 changes a channel's value (guessing the type for a
 * previously empty channel).
 */
internal class ContactFieldUpdater : (Any) -> Unit {
    private val kind: Int
    private val contactIndex: Int
    /**
     * The untyped fields can only be set through the typed constructors, so the casts in invoke
     * match what was stored.
     */
    private val contactAtIndex: Any
    private val channelAtIndex: Int
    private val fields: Any
    private val onChange: Any
    private val contacts: Any

    /**
     * The index-first parameter order selects kind 0, which sets the channel type.
     */
    constructor(
        contactIndex: Int,
        contactAtIndex: CrmContact,
        channelAtIndex: Int,
        fields: ContactChannel,
        onChange: (List<CrmContact>) -> Unit,
        contacts: List<CrmContact>
    ) {
        kind = 0
        this.contactIndex = contactIndex
        this.contactAtIndex = contactAtIndex
        this.channelAtIndex = channelAtIndex
        this.fields = fields
        this.onChange = onChange
        this.contacts = contacts
    }

    /**
     * The channel-first parameter order selects kind 1, which edits the value.
     */
    constructor(
        fields: ContactChannel,
        contactIndex: Int,
        contactAtIndex: CrmContact,
        channelAtIndex: Int,
        onChange: (List<CrmContact>) -> Unit,
        contacts: List<CrmContact>
    ) {
        kind = 1
        this.fields = fields
        this.contactIndex = contactIndex
        this.contactAtIndex = contactAtIndex
        this.channelAtIndex = channelAtIndex
        this.onChange = onChange
        this.contacts = contacts
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                val newType = p1 as String
                val contact = contactAtIndex as CrmContact
                // Copies the list so the old contact's channels stay unchanged. channelAtIndex
                // must lie within the list, or the assignment throws.
                val newChannels = contact.channels.toMutableList().apply {
                    // The new entry is built from the channel captured at construction, not from
                    // whatever is at that index now.
                    this[channelAtIndex] = (fields as ContactChannel).copy(type = newType)
                }
                replaceContactAt(
                    contactIndex,
                    onChange as (List<CrmContact>) -> Unit,
                    contact.copy(channels = newChannels),
                    contacts as List<CrmContact>
                )
            }
            1 -> {
                val value = p1 as String
                val channel = fields as ContactChannel
                // A channel that was empty gets its type guessed from the first value entered
                val type = if (channel.value.isBlank() && !value.isBlank()) {
                    val trimmed = value.trim()
                    when {
                        trimmed.isEmpty() -> "phone"
                        trimmed.startsWith("http") || trimmed.contains("://") -> when {
                            Regex("facebook\\.com|fb\\.com|fb\\.me", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "facebook"
                            Regex("instagram\\.com", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "instagram"
                            Regex("wa\\.me|whatsapp\\.com", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "whatsapp"
                            Regex("t\\.me/|telegram\\.me|telegram\\.org", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "telegram"
                            Regex("viber", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "viber"
                            Regex("linkedin\\.com", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "linkedin"
                            Regex("tiktok\\.com", RegexOption.IGNORE_CASE).containsMatchIn(trimmed) -> "tiktok"
                            else -> "website"
                        }
                        // "@ab_1" is a telegram handle, but "@a" is too short. It then fails the
                        // email, phone and site patterns and falls through to "phone".
                        Regex("^@[A-Za-z0-9_]{2,}$").matches(trimmed) -> "telegram"
                        Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$").matches(trimmed) -> "email"
                        // The value needs six or more digits, spaces, dashes, dots or parentheses
                        // after an optional plus. "+1 (555) 12" qualifies.
                        Regex("^\\+?[\\d\\s\\-().]{6,}$").matches(trimmed) -> "phone"
                        // "example.org/path" matches here. "1.23" does not, because its suffix is
                        // not letters, so it ends up as "phone".
                        Regex("^[^\\s]+\\.[a-z]{2,}(/.*)?$", RegexOption.IGNORE_CASE).matches(trimmed) -> "website"
                        else -> "phone"
                    }
                } else {
                    // A channel that already had a value, or an input that is blank, keeps its
                    // existing type.
                    channel.type
                }
                val contact = contactAtIndex as CrmContact
                val newChannels = contact.channels.toMutableList().apply {
                    // The value is stored as typed, untrimmed. Only the guess uses the trimmed
                    // form.
                    this[channelAtIndex] = channel.copy(type = type, value = value)
                }
                replaceContactAt(
                    contactIndex,
                    onChange as (List<CrmContact>) -> Unit,
                    contact.copy(channels = newChannels),
                    contacts as List<CrmContact>
                )
            }
        }
    }
}
