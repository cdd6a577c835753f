/*
 * Reads and writes CrmInteraction as a structure of ten optional elements, indexed 0 to 9 in
 * constructor order. The descriptor, childSerializers, deserialize and serialize all rely on that
 * shared index order, so adding, removing or reordering a field means changing all four together.
 * Decoding fills locals seeded with the class defaults and builds the object once the input ends.
 * Encoding skips any element still equal to its default unless the format asks for defaults, so a
 * round trip restores the omitted fields from those same defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object CrmInteractionSerializer : GeneratedSerializer<CrmInteraction> {
    /**
     * Every element is optional, so input may leave out any key and still decode, with the default
     * filling that field; the count of 10 must match the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.lanmevia.support.data.CrmInteraction", this, 10).apply {
            addElement("id", isOptional = true)
            addElement("clientId", isOptional = true)
            addElement("type", isOptional = true)
            addElement("summary", isOptional = true)
            addElement("previousStatus", isOptional = true)
            addElement("newStatus", isOptional = true)
            addElement("occurredAt", isOptional = true)
            addElement("createdBySub", isOptional = true)
            addElement("createdByEmail", isOptional = true)
            addElement("createdAt", isOptional = true)
        }

    /**
     * Holds one serializer per element, in descriptor order: the six String? fields (indexes 3, 4,
     * 5, 7, 8 and 9) get the nullable wrapper, and the four non-null ones get the plain String
     * serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): CrmInteraction {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // Start from the class defaults so that absent fields keep them
        var id = ""
        var clientId = ""
        // This must stay equal to the class default: input without "type" decodes to "NOTE", which
        // is the same value serialize leaves out when defaults are not encoded.
        var type = "NOTE"
        var summary: String? = null
        var previousStatus: String? = null
        var newStatus: String? = null
        var occurredAt = ""
        var createdBySub: String? = null
        var createdByEmail: String? = null
        var createdAt: String? = null
        var running = true
        while (running) {
            // The decoder reports element indexes in the order the input holds them until
            // DECODE_DONE; an index seen twice overwrites the local, and an index outside 0–9
            // throws UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> running = false
                0 -> id = input.decodeStringElement(descriptor, 0)
                1 -> clientId = input.decodeStringElement(descriptor, 1)
                2 -> type = input.decodeStringElement(descriptor, 2)
                // The current value is passed in as the previous value, and an explicit null in
                // the input decodes to null here.
                3 -> summary = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), summary)
                4 -> previousStatus = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), previousStatus)
                5 -> newStatus = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), newStatus)
                6 -> occurredAt = input.decodeStringElement(descriptor, 6)
                7 -> createdBySub = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), createdBySub)
                8 -> createdByEmail = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(), createdByEmail)
                9 -> createdAt = input.decodeNullableSerializableElement(descriptor, 9, String.serializer(), createdAt)
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure follows the loop so that the decoder finishes the structure before the
        // object is built.
        input.endStructure(descriptor)
        return CrmInteraction(
            id = id,
            clientId = clientId,
            type = type,
            summary = summary,
            previousStatus = previousStatus,
            newStatus = newStatus,
            occurredAt = occurredAt,
            createdBySub = createdBySub,
            createdByEmail = createdByEmail,
            createdAt = createdAt,
        )
    }

    override fun serialize(encoder: Encoder, value: CrmInteraction) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // An element is written when the format asks for defaults or when the value differs from
        // its default; for example, with defaults off, id "" writes no id key and id "a1" writes
        // it.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.id != "") {
            output.encodeStringElement(descriptor, 0, value.id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.clientId != "") {
            output.encodeStringElement(descriptor, 1, value.clientId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.type != "NOTE") {
            output.encodeStringElement(descriptor, 2, value.type)
        }
        // For nullable fields the default is null, so a null summary is written only when defaults
        // are requested, and then as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.summary != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.summary)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.previousStatus != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.previousStatus)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.newStatus != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.newStatus)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.occurredAt != "") {
            output.encodeStringElement(descriptor, 6, value.occurredAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.createdBySub != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.createdBySub)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.createdByEmail != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.createdByEmail)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.createdAt != null) {
            output.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.createdAt)
        }
        output.endStructure(descriptor)
    }

    /**
     * CrmInteraction has no type parameters, so there are none to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
