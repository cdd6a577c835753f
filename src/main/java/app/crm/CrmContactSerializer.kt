/*
 * Hand-written kotlinx.serialization serializer for CrmContact that maps its six fields to element
 * indices 0 to 5 in the descriptor. serialize and deserialize both address fields by those
 * indices, and childSerializers lists element serializers in the same order, so all three must
 * stay aligned when a field is added or moved. The channels serializer is taken from
 * CrmContact.serializers at index 4 for both writing and reading.
 */
package app.crm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object CrmContactSerializer: GeneratedSerializer<CrmContact> {
    /**
     * Only id is declared non-optional; the rest may be absent from input, and the position of
     * each element here is the index used in the methods below.
     */
    override val descriptor: SerialDescriptor =buildClassSerialDescriptor("com.lanmevia.support.data.CrmContact") {
        element<String>("id")
        element<String?>("name", isOptional = true)
        element<String?>("comment", isOptional = true)
        element<Boolean?>("primary", isOptional = true)
        element<List<ContactChannel>>("channels", isOptional = true)
        element<String?>("createdBy", isOptional = true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: CrmContact) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.id)
            // Optional fields are written only when they differ from their default or the format
            // asks for defaults, so with Json(encodeDefaults = true) a null name is still emitted
            // as null.
            if (shouldEncodeElementDefault(descriptor, 1) || value.name != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.name)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.comment != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.comment)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.primary != null) {
                encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.primary)
            }
            // The default for channels is an empty list, not null, so an empty list is the value
            // that gets skipped here.
            if (shouldEncodeElementDefault(descriptor, 4) || value.channels != emptyList<ContactChannel>()) {
                encodeSerializableElement(descriptor, 4, CrmContact.serializers[4] as KSerializer<List<ContactChannel>>, value.channels)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.createdBy != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.createdBy)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): CrmContact {
        return decoder.decodeStructure(descriptor) {
            val arguments = CrmContact.serializers
            var bitMask0 = 0
            var id: String? = null
            var name: String? = null
            var comment: String? = null
            var primary: Boolean? = null
            var channels: List<ContactChannel>? = null
            var createdBy: String? = null
            // Elements are read in whatever order the input supplies until DECODE_DONE, and each
            // case replaces its local variable with the newly decoded value.
            while (true) {
                val index = decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        id = decodeStringElement(descriptor, index)
                        // bitMask0 gains one bit per index seen, from 0x1 for id up to 0x20 for
                        // createdBy.
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        name = decodeNullableSerializableElement(descriptor, index, String.serializer(), name)
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        comment = decodeNullableSerializableElement(descriptor, index, String.serializer(), comment)
                        bitMask0 = bitMask0 or 0x4
                    }
                    3 -> {
                        primary = decodeNullableSerializableElement(descriptor, index, Boolean.serializer(), primary)
                        bitMask0 = bitMask0 or 0x8
                    }
                    4 -> {
                        channels = decodeSerializableElement(descriptor, index, arguments[4] as KSerializer<List<ContactChannel>>, channels)
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        createdBy = decodeNullableSerializableElement(descriptor, index, String.serializer(), createdBy)
                        bitMask0 = bitMask0 or 0x20
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
            // id has no fallback, so input without an id makes id!! throw a NullPointerException;
            // a missing channels key becomes an empty list and other missing fields stay null.
            CrmContact(
                id = id!!,
                name = name,
                comment = comment,
                primary = primary,
                channels = channels ?: emptyList(),
                createdBy = createdBy,
            )
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = CrmContact.serializers
        val string = String.serializer()
        // The order matches the descriptor indices, and the optional scalars are wrapped in
        // nullable so that explicit nulls are accepted.
        return arrayOf(string, string.nullable, string.nullable, Boolean.serializer().nullable, serializers[4]!!, string.nullable)
    }

    /**
     * CrmContact has no type parameters, so there are none to report.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> =emptyArray()
}
