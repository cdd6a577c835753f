/*
 * Converts AdminCodeRecord to and from any kotlinx.serialization format, reading and writing each
 * field by its index in the descriptor. The descriptor fixes five elements: code comes first, then
 * four nullable strings. deserialize, serialize and childSerializers all depend on that index
 * order, so adding or moving a field means changing all of them together. Decoding requires code
 * and leaves absent optional fields null, while encoding drops null fields unless the format asks
 * for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AdminCodeRecordSerializer : GeneratedSerializer<AdminCodeRecord> {
    /**
     * The serial name is this literal string rather than one derived from the class. Index 0 is
     * code, the only required element; indexes 1 to 4 are optional nullable strings.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.AdminCodeRecord") {
        element("code", String.serializer().descriptor, isOptional = false)
        element("assignedBy", String.serializer().nullable.descriptor, isOptional = true)
        element("assignedAt", String.serializer().nullable.descriptor, isOptional = true)
        element("userId", String.serializer().nullable.descriptor, isOptional = true)
        element("username", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Collects fields in whatever order the decoder reports them, then builds the record once
     * DECODE_DONE arrives. A field that never appears keeps its null starting value.
     */
    override fun deserialize(decoder: Decoder): AdminCodeRecord {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var code: String? = null
        var assignedBy: String? = null
        var assignedAt: String? = null
        var userId: String? = null
        var username: String? = null
        while (true) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                // code is read as a plain string. If the input never contains it, the variable
                // stays null and the check after the loop fails.
                0 -> code = compositeDecoder.decodeStringElement(descriptor, 0)
                // The current value is passed as the previous one. A repeated key simply
                // overwrites the variable with the later value.
                1 -> assignedBy = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, assignedBy)
                2 -> assignedAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, assignedAt)
                3 -> userId = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, userId)
                4 -> username = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, username)
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must run after the loop and before returning, so the decoder can finish
        // reading the enclosing structure.
        compositeDecoder.endStructure(descriptor)
        // Example: an input holding only userId "u1" leaves code null and fails here, naming the
        // field and the serial name, instead of building a record with no code.
        if (code == null) throw MissingFieldException("code", descriptor.serialName)
        return AdminCodeRecord(code, assignedBy, assignedAt, userId, username)
    }

    /**
     * code is always written. Each optional field is written only when it is non-null or the
     * format encodes defaults, so a record with only code set encodes as that single field.
     */
    override fun serialize(encoder: Encoder, value: AdminCodeRecord) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.code)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.assignedBy != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.assignedBy)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.assignedAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, value.assignedAt)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.userId != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.userId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.username != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.username)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * One serializer per descriptor index, in the same order: a plain string at 0 and nullable
     * strings at 1 to 4.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * Empty because AdminCodeRecord has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
