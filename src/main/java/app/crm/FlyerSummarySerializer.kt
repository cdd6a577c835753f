/*
 * Converts FlyerSummary to and from any kotlinx.serialization format as a structure of eleven
 * optional elements, numbered 0 to 10. The descriptor fixes each element's name and index.
 * serialize writes the elements by index, and deserialize maps each decoded index back to a local
 * variable before calling the constructor. childSerializers lists the element serializers in the
 * same index order. All four places share this numbering, so adding, removing or reordering a
 * field means changing every one of them together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object FlyerSummarySerializer : GeneratedSerializer<FlyerSummary> {
    /**
     * The count 11 is the number of elements and must equal the number of addElement calls below.
     * The first argument is the serial name this descriptor reports.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lanmevia.support.data.FlyerSummary", this, 11).apply {
            // An optional element may be missing from the input, and the decoder then keeps the
            // starting value set in deserialize.
            addElement("id", isOptional = true)
            addElement("lang", isOptional = true)
            addElement("createdAt", isOptional = true)
            addElement("clientId", isOptional = true)
            addElement("clientName", isOptional = true)
            addElement("boundAt", isOptional = true)
            addElement("codes", isOptional = true)
            addElement("scans", isOptional = true)
            addElement("registrations", isOptional = true)
            addElement("demoLogins", isOptional = true)
            addElement("lastEventAt", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: FlyerSummary) = encoder.encodeStructure(descriptor) {
        // An element is written only when it differs from its default, or when
        // shouldEncodeElementDefault returns true, as Json does with encodeDefaults = true.
        if (shouldEncodeElementDefault(descriptor, 0) || value.id != "") encodeStringElement(descriptor, 0, value.id)
        if (shouldEncodeElementDefault(descriptor, 1) || value.lang != null) encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.lang)
        if (shouldEncodeElementDefault(descriptor, 2) || value.createdAt != null) encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.createdAt)
        if (shouldEncodeElementDefault(descriptor, 3) || value.clientId != null) encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.clientId)
        if (shouldEncodeElementDefault(descriptor, 4) || value.clientName != null) encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.clientName)
        if (shouldEncodeElementDefault(descriptor, 5) || value.boundAt != null) encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.boundAt)
        // Counters default to 0. With scans = 0 and defaults not encoded, no scans element is
        // written, and decoding puts 0 back, so the round trip keeps the value.
        if (shouldEncodeElementDefault(descriptor, 6) || value.codes != 0) encodeIntElement(descriptor, 6, value.codes)
        if (shouldEncodeElementDefault(descriptor, 7) || value.scans != 0) encodeIntElement(descriptor, 7, value.scans)
        if (shouldEncodeElementDefault(descriptor, 8) || value.registrations != 0) encodeIntElement(descriptor, 8, value.registrations)
        if (shouldEncodeElementDefault(descriptor, 9) || value.demoLogins != 0) encodeIntElement(descriptor, 9, value.demoLogins)
        if (shouldEncodeElementDefault(descriptor, 10) || value.lastEventAt != null) encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.lastEventAt)
    }

    /**
     * The starting values below must match the defaults that serialize compares against; otherwise
     * an omitted element would decode to a value different from the one that was written.
     */
    override fun deserialize(decoder: Decoder): FlyerSummary = decoder.decodeStructure(descriptor) {
        // отсутствующие поля получают значения по умолчанию
        var id = ""
        var lang: String? = null
        var createdAt: String? = null
        var clientId: String? = null
        var clientName: String? = null
        var boundAt: String? = null
        var codes = 0
        var scans = 0
        var registrations = 0
        var demoLogins = 0
        var lastEventAt: String? = null
        // Elements arrive in whatever order the decoder reports them. If the same index comes
        // twice, the later value overwrites the earlier one.
        loop@ while (true) {
            // An index outside 0..10 throws UnknownFieldException. Json with ignoreUnknownKeys
            // skips unknown keys before they reach this switch.
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> { id = decodeStringElement(descriptor, 0) }
                1 -> { lang = decodeNullableSerializableElement(descriptor, 1, String.serializer(), lang) }
                2 -> { createdAt = decodeNullableSerializableElement(descriptor, 2, String.serializer(), createdAt) }
                3 -> { clientId = decodeNullableSerializableElement(descriptor, 3, String.serializer(), clientId) }
                4 -> { clientName = decodeNullableSerializableElement(descriptor, 4, String.serializer(), clientName) }
                5 -> { boundAt = decodeNullableSerializableElement(descriptor, 5, String.serializer(), boundAt) }
                6 -> { codes = decodeIntElement(descriptor, 6) }
                7 -> { scans = decodeIntElement(descriptor, 7) }
                8 -> { registrations = decodeIntElement(descriptor, 8) }
                9 -> { demoLogins = decodeIntElement(descriptor, 9) }
                10 -> { lastEventAt = decodeNullableSerializableElement(descriptor, 10, String.serializer(), lastEventAt) }
                else -> throw UnknownFieldException(index)
            }
        }
        // The arguments are positional, so their order must follow the FlyerSummary constructor
        // parameters, not only the descriptor indices.
        FlyerSummary(id, lang, createdAt, clientId, clientName, boundAt, codes, scans, registrations, demoLogins, lastEventAt)
    }

    /**
     * Element serializers in descriptor index order: the nullable entries match the String?
     * fields, and the plain Int entries match the counters.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        Int.serializer(),
        String.serializer().nullable,
    )
}
