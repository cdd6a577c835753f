/*
 * Converts ClientPhoto to and from kotlinx.serialization formats field by field. Both directions
 * address fields by the descriptor's element indices, so the descriptor, childSerializers and the
 * when branches must keep the same order. Decoding records each field it sees in a bit mask and
 * rejects input that lacks a required one. Encoding skips a null takenBySub unless the format asks
 * for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ClientPhotoSerializer : GeneratedSerializer<ClientPhoto> {
    /**
     * Element indices 0 to 3 here are the ones every encode and decode call below uses.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lanmevia.support.data.ClientPhoto", this, 4

    )
        .apply {
        addElement("id", isOptional = false)
        addElement("key", isOptional = false)
        addElement("takenAt", isOptional = false)
        addElement("takenBySub", isOptional = true)
    }

    /**
     * Order must match the element indices; takenBySub's serializer is nullable because the value
     * may be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer().nullable)

    override fun deserialize(decoder: Decoder): ClientPhoto {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been decoded, so a mask holding 7 means elements 0, 1
        // and 2 all arrived.
        var bitMask = 0
        var id: String? = null
            var key: String? = null
            var takenAt: String? = null
            var takenBySub: String? = null
        var it = true
        while (it) {
            // The format picks the order of elements, so the branches may run in any sequence; a
            // repeated element overwrites the earlier value.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.Companion.DECODE_DONE -> it = false
                0 -> {

                    id = compositeDecoder.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or (1 shl 0)
                }
                1 -> {

                    key = compositeDecoder.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or (1 shl 1)
                }
                2 -> {

                    takenAt = compositeDecoder.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or (1 shl 2)
                }
                3 -> {

                    takenBySub = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), takenBySub)
                    bitMask = bitMask or (1 shl 3)
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        compositeDecoder.endStructure(descriptor)
        // id, key and takenAt are required
        if ((bitMask and 7) != 7) {
            // Example: input with only id and takenAt gives a mask of 1 or 4 = 5, and 5 and 7 = 5,
            // so the exception reports key as missing.
            throwMissingFieldException(bitMask, 7, descriptor)
        }
        // The !! operators hold because the mask check above guarantees the three strings were
        // set.
        return ClientPhoto(
            id = id!!,
            key = key!!,
            takenAt = takenAt!!,
            takenBySub = takenBySub,
        )
    }

    override fun serialize(encoder: Encoder, value: ClientPhoto) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.id)
        compositeEncoder.encodeStringElement(descriptor, 1, value.key)
        compositeEncoder.encodeStringElement(descriptor, 2, value.takenAt)
        // Omitting a null value loses nothing, since decoding then leaves takenBySub at its null
        // default.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.takenBySub != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.takenBySub)
        }
        compositeEncoder.endStructure(descriptor)
    }
}
