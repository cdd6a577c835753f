/*
 * Converts PersonGrant values to and from kotlinx.serialization formats through a four-element
 * descriptor in which kind, id and grant are required and pin may be omitted. Decoding tracks the
 * elements it sees in a bit mask and rejects input that lacks any of the first three. Encoding
 * always writes those three, and writes pin only when it is non-empty or the encoder asks for
 * defaults.
 */
package autonomy

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object PersonGrantSerializer : GeneratedSerializer<PersonGrant> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.lanmevia.auth.autonomy.PersonGrant") {
            element("kind", String.serializer().descriptor, isOptional = false)
            element("id", String.serializer().descriptor, isOptional = false)
            element("grant", String.serializer().descriptor, isOptional = false)
            element("pin", String.serializer().descriptor, isOptional = true)
        }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer())
    override fun deserialize(decoder: Decoder): PersonGrant {
        val desc = descriptor
        val c = decoder.beginStructure(desc)
        // Bits 0x1 to 0x8 stand for elements 0 to 3; only the low three bits are checked after
        // decoding.
        var present = 0
        var kind = ""
        var id = ""
        var grant = ""
        // An absent pin stays empty, the same value serialize treats as the default to leave out.
        var pin = ""
        var keepGoing = true
        while (keepGoing) {
            when (val i = c.decodeElementIndex(desc)) {
                -1 -> keepGoing = false
                0 -> { kind = c.decodeStringElement(desc, 0); present = present or 0x1 }
                1 -> { id = c.decodeStringElement(desc, 1); present = present or 0x2 }
                2 -> { grant = c.decodeStringElement(desc, 2); present = present or 0x4 }
                3 -> { pin = c.decodeStringElement(desc, 3); present = present or 0x8 }
                else -> throw SerializationException("Unexpected index $i")
            }
        }
        c.endStructure(desc)
        // kind, id and grant are required; pin is optional.
        if ((present and 0x7) != 0x7) {
            // Example: input with kind and grant but no id gives present 0x5, so the check fails
            // and id is reported missing.
            throwMissingFieldException(present, 0x7, desc)
        }
        return PersonGrant(kind, id, grant, pin)
    }
    override fun serialize(encoder: Encoder, value: PersonGrant) {
        val desc = descriptor
        val c = encoder.beginStructure(desc)
        c.encodeStringElement(desc, 0, value.kind)
        c.encodeStringElement(desc, 1, value.id)
        c.encodeStringElement(desc, 2, value.grant)
        // An empty pin is left out, and decoding that output gives the same empty pin, so the
        // value survives a round trip.
        if (c.shouldEncodeElementDefault(desc, 3) || 
        value.pin != "") {
            c.encodeStringElement(desc, 3, value.pin)
        }
        c.endStructure(desc)
    }
}
