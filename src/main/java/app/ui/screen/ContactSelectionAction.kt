package app.ui.screen

import app.crm.CrmContact

/**
 * Shared no-argument action.
 * Kind 0 removes a channel from a contact, any other kind snaps a selection offset to a word
 * boundary on the current line.
 */
internal class ContactSelectionAction : () -> Any {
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

    constructor(selectable: C2.o_2, offset: Int, previousOffset: Int, selectionLayout: B.c_2, line: Lazy<Int>) {
        kind = 1
        contact = selectable
        contactIndex = offset
        channelIndex = previousOffset
        onChange = selectionLayout
        contacts = line
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val current = contact as CrmContact
                // This edits a copy of the captured contact's channels. removeAt throws
                // IndexOutOfBoundsException when channelIndex is outside them.
                val chs = current.channels.toMutableList().apply { removeAt(channelIndex) }
                ContactListUpdater.replaceContactAt(
                    contactIndex,
                    onChange as (List<CrmContact>) -> Unit,
                    current.copy(channels = chs),
                    contacts as List<CrmContact>
                )
                Unit
            }
            else -> {
                // The lazy line is computed only when this kind runs.
                val line = (contacts as Lazy<Int>).value
                val selectionLayout = onChange as B.c_2
                val isStartHandle = selectionLayout.w_3
                val crossed = (selectionLayout.y as C2.o_2).i() == i0.g_2.CROSSED
                val selectable = contact as C2.o_2
                val offset = contactIndex
                val previousOffset = channelIndex
                val wordBoundary = (selectable.e as d1.D_2).n(offset)
                // The Long packs start into the high 32 bits and end into the low 32. For example,
                // start 5 and end 9 is (5 shl 32) or 9.
                var start = (wordBoundary shr 32).toInt()
                val textLayout = selectable.e as d1.D_2
                val lineCount = textLayout.b
                // Clamp the word boundary to the current line
                if (textLayout.f(start) != line) {
                    // A line at or past the line count is treated as the last line, so start stays
                    // inside the text.
                    val count = lineCount.f
                    start = if (line >= count) textLayout.j(count - 1) else textLayout.j(line)
                }
                var end = (wordBoundary and 0xffffffffL).toInt()
                // The end gets the same clamp, using the end offset of the chosen line.
                if (textLayout.f(end) != line) {
                    val count = lineCount.f
                    end = if (line >= count) textLayout.e(count - 1, false) else textLayout.e(line, false)
                }
                when {
                    // When one end of the word equals the previous offset, the selection moves to
                    // the other end, so it does not stay where it already was.
                    start == previousOffset -> selectable.b(end)
                    end == previousOffset -> selectable.b(start)
                    else -> {
                        // XOR flips the test when the selection is crossed. For example, with
                        // start 4 and end 8, offset 8 gives start when the test is "offset > end"
                        // and gives end when it is "offset >= start".
                        val pastThreshold = if (isStartHandle xor crossed) offset > end else offset >= start
                        selectable.b(if (pastThreshold) end else start)
                    }
                }
            }
        }
    }
}
