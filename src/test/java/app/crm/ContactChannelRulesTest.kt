/*
 * Plain JVM checks of the contact card rules, with no Robolectric runner. typed sends one value
 * through ContactFieldUpdater, captures the list it passes back and returns the resulting channel
 * type. ContactLinks.buildLink is checked once per channel type, including the null cases.
 * buildContacts and resolveLinks are checked on a CrmClient that has only the older single fields,
 * and again once stored contacts are present.
 */
package app.crm

import app.ui.screen.ContactFieldUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The contact cards' rules: a new channel's type guessed from its first value, and the links each channel opens. */
class ContactChannelRulesTest {
    /** The channel's type after [value] is typed into [channel] of a one-contact list. */
    private fun typed(value: String, channel: ContactChannel = ContactChannel("phone", "")): String {
        // The one channel sits at index 0 of the one contact at index 0, which is what the
        // updater's indexes point to.
        val contact = CrmContact("c1", channels = listOf(channel))
        var result: List<CrmContact> = emptyList()
        // The updater returns the whole new contact list through the callback. The callback keeps
        // it so the checks below can read it.
        ContactFieldUpdater(channel, 0, contact, 0, { result = it }, listOf(contact))(value)
        // The typed value must be stored unchanged, whatever type is chosen.
        assertEquals(value, result.single().channels.single().value)
        return result.single().channels.single().type
    }

    @Test
    fun anEmptyChannelTakesTheTypeItsFirstValueShows() {
        assertEquals("facebook", typed("https://www.facebook.com/cafe"))
        assertEquals("instagram", typed("http://instagram.com/cafe"))
        assertEquals("whatsapp", typed("https://wa.me/995555102030"))
        assertEquals("telegram", typed("https://t.me/cafe"))
        assertEquals("website", typed("https://cafe.example"))
        // A bare "@handle" counts as telegram.
        assertEquals("telegram", typed("@cafe_bot"))
        assertEquals("email", typed("ana@example.com"))
        assertEquals("phone", typed("+995 (555) 10-20"))
        // A dotted value with a path but no scheme counts as a website.
        assertEquals("website", typed("cafe.ge/menu"))
        // A value matching none of the patterns keeps the default phone type.
        assertEquals("phone", typed("hello"))
        // A channel that already holds a value keeps its type.
        assertEquals("email", typed("ana@example.co", ContactChannel("email", "ana@example.c")))
    }

    @Test
    fun eachChannelOpensItsOwnLink() {
        // Surrounding and inner spaces are removed: " +995 555 10 20 30 " becomes
        // tel:+995555102030.
        assertEquals("tel:+995555102030", ContactLinks.buildLink("phone", " +995 555 10 20 30 "))
        assertEquals("mailto:ana@example.com", ContactLinks.buildLink("email", "ana@example.com"))
        // For whatsapp the plus, spaces and dashes are dropped: "+995 555-10-20-30" becomes
        // wa.me/995555102030.
        assertEquals("https://wa.me/995555102030", ContactLinks.buildLink("whatsapp", "+995 555-10-20-30"))
        // The leading @ is stripped before it goes into the t.me link.
        assertEquals("https://t.me/cafe_bot", ContactLinks.buildLink("telegram", "@cafe_bot"))
        assertEquals("viber://chat?number=995555102030", ContactLinks.buildLink("viber", "+995 555 10 20 30"))
        assertEquals("https://instagram.com/cafe", ContactLinks.buildLink("instagram", "@cafe"))
        assertEquals("https://cafe.ge", ContactLinks.buildLink("website", "cafe.ge"))
        // A type with no link rule gives null, and so does a blank value.
        assertNull(ContactLinks.buildLink("other", "cafe"))
        assertNull(ContactLinks.buildLink("phone", "  "))
    }

    @Test
    fun legacyFieldsFoldIntoOnePrimaryContactWhoseChannelsLink() {
        // The blank email " " is left out of the folded contact.
        val legacy = CrmClient(id = "1", name = "Cafe", contactName = "Giorgi", phone = "+995 555", email = " ",
            instagram = "@cafe", webLinks = listOf("cafe.ge"))
        val folded = ContactLinks.buildContacts(legacy).single()
        assertEquals(true, folded.primary)
        // The channels follow the order phone, instagram, website, and the blank email is skipped.
        assertEquals(listOf("phone", "instagram", "website"), folded.channels.map { it.type })
        // "+995 555" loses its space: tel:+995555.
        assertEquals(listOf("tel:+995555", "https://instagram.com/cafe", "https://cafe.ge"), ContactLinks.resolveLinks(legacy).map { it.href })
        // Stored contacts win over the legacy fields.
        val stored = CrmContact("c2", name = "Nino", channels = listOf(ContactChannel("viber", "+995 1")))
        // Once contacts is not empty, buildContacts returns it as is and ignores the older fields.
        assertEquals(listOf(stored), ContactLinks.buildContacts(legacy.copy(contacts = listOf(stored))))
    }
}
