/*
 * Provides display metadata for contact channel types, assembles a client's contacts and turns
 * channel values into openable URIs. resolveLinks drives the flow: it calls buildContacts, picks
 * the primary contact, then passes each channel through buildLink and drops values that are blank
 * or yield no URI. buildContacts returns the stored contacts or, failing that, builds one from the
 * client's single-value fields. The object holds only read-only lists and maps, so calls can
 * happen in any order.
 */
package app.crm

import java.util.UUID

// ─── Contact channels ───────────────────────────────────────────────────────

/** Metadata pagalbinė — sąrašas kanalų su ikona, etikete ir placeholder'iu. */
object ContactLinks {

    /**
     * The placeholder is an example input for that channel; "other" and unknown types have an
     * empty one.
     */
    data class ChannelMeta(
        val label: String,
        val icon: String,
        val placeholder: String,
    )

    /**
     * All eleven keys here also have an entry in infoByType.
     */
    val types = listOf(
        "phone", "whatsapp", "telegram", "viber",
        "email", "instagram", "facebook", "linkedin",
        "tiktok", "website", "other",
    )

    val infoByType: Map<String, ChannelMeta> = mapOf(
        "phone" to ChannelMeta("Phone", "📞", "+995 555 123 456"),
        "whatsapp" to ChannelMeta("WhatsApp", "🟢", "+995 555 123 456"),
        "telegram" to ChannelMeta("Telegram", "✈️", "@username"),
        "viber" to ChannelMeta("Viber", "💜", "+995 555 123 456"),
        "email" to ChannelMeta("Email", "✉️", "name@example.com"),
        "instagram" to ChannelMeta("Instagram", "📷", "@handle or URL"),
        "facebook" to ChannelMeta("Facebook", "🔵", "facebook.com/page"),
        "linkedin" to ChannelMeta("LinkedIn", "💼", "linkedin.com/in/…"),
        "tiktok" to ChannelMeta("TikTok", "🎵", "@handle"),
        "website" to ChannelMeta("Website", "🌐", "https://…"),
        "other" to ChannelMeta("Other", "🔗", ""),
    )

    /**
     * An unknown key becomes its own label with the link icon, e.g. "signal" gives
     * ChannelMeta("signal", "🔗", "").
     */
    fun infoFor(type: String): ChannelMeta =
        infoByType[type] ?: ChannelMeta(type, "🔗", "")

    /**
     * Suformuoja kontaktų sąrašą iš [CrmClient].
     *
     * - Jei [CrmClient.contacts] užpildytas — grąžina jį tiesiogiai.
     * - Kitaip sukuria vieną pagrindinį kontaktą iš senų laukų
     *   (phone, whatsapp, email, facebook, instagram, webLinks), jei yra
     *   vardas arba bent vienas kanalas; priešingu atveju — tuščias sąrašas.
     */
    fun buildContacts(client: CrmClient): List<CrmContact> {
        /**
         * An empty list falls through to the single-value fields, just as null does.
         */
        client.contacts?.takeIf { it.isNotEmpty() }?.let { return it }

        val channels = buildList<ContactChannel> {
            fun add(type: String, v: String?) {
                // Null and whitespace-only values add no channel; kept values are stored trimmed.
                val t = v?.trim().orEmpty()
                if (t.isNotEmpty()) add(ContactChannel(type, t, null))
            }
            add("phone", client.phone)
            add("whatsapp", client.whatsapp)
            add("email", client.email)
            add("facebook", client.facebook)
            add("instagram", client.instagram)
            // Each web link becomes a separate "website" channel, in list order.
            client.webLinks?.forEach { add("website", it) }
        }

        /**
         * A name alone or a channel alone is enough to make a contact. A new random id is made on
         * each call, so ids are not stable across calls.
         */
        return if (client.contactName?.isNotBlank() == true || channels.isNotEmpty()) {
            listOf(CrmContact(
                id = UUID.randomUUID().toString(),
                name = client.contactName,
                primary = true,
                channels = channels,
            ))
        } else emptyList()
    }

    /**
     * Tool: sugeneruoja veikiančią URL pagal kanalo tipą ir reikšmę
     * (telegram → t.me/, whatsapp → wa.me/, phone → tel:, ir t.t.).
     */
    fun buildLink(type: String, value: String): String? {
        val v = value.trim()
        if (v.isEmpty()) return null
        return when (type) {
            "instagram" -> if (v.startsWith("http")) v else "https://instagram.com/${v.removePrefix("@")}"
            "telegram" -> "https://t.me/${v.removePrefix("@")}"
            "whatsapp" -> "https://wa.me/${v.replace(Regex("\\D"), "")}"
            "viber" -> "viber://chat?number=${v.replace(Regex("\\D"), "")}"
            "phone" -> "tel:${v.replace(Regex("\\s+"), "")}"
            "email" -> "mailto:$v"
            "facebook" -> if (v.startsWith("http")) v else "https://${v.trimEnd('/')}"
            "linkedin" -> if (v.startsWith("http")) v else "https://${v.trimEnd('/')}"
            "tiktok" -> if (v.startsWith("http")) v else "https://tiktok.com/@${v.removePrefix("@")}"
            "website" -> if (v.startsWith("http")) v else "https://$v"
            else -> if (v.startsWith("http")) v else null
        }
    }

    /** Pagrindinio kontakto kanalų nuorodos; tušti ir be nuorodos kanalai praleidžiami. */
    fun resolveLinks(client: CrmClient): List<ContactAction> {
        val contacts = buildContacts(client)
        if (contacts.isEmpty()) return emptyList()
        // If no contact is marked primary, the first contact is used.
        val primary = contacts.firstOrNull { it.primary == true } ?: contacts.first()
        return primary.channels.mapNotNull { ch ->
            val v = ch.value.trim()
            // The ContactAction keeps the trimmed value; a channel whose buildLink result is null
            // is dropped.
            if (v.isEmpty()) return@mapNotNull null
            buildLink(ch.type, v)
                ?.let { ContactAction(ch.type, v, it) }
        }
    }

}

/** Gauta ContactChannel reikšmės pagal tipą (null jei nėra kanalo). */
fun CrmContact.findValue(type: String): String? =
    channels.firstOrNull { it.type == type && it.value.trim().isNotEmpty() }
        ?.value?.trim()
