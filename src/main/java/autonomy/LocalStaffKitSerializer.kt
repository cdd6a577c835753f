/*
 * Converts LocalStaffKit to and from kotlinx.serialization formats by hand through a
 * twelve-element descriptor in which every element is required. Decoding records each element it
 * sees as one bit in a mask and, after the structure ends, fails with a missing-field error before
 * any constructor call if a bit is clear. Encoding writes all twelve elements unconditionally in
 * index order, so the output always carries the full record.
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
object LocalStaffKitSerializer : GeneratedSerializer<LocalStaffKit> {
    /**
     * Element order fixes the indices 0 to 11 used by deserialize and serialize and the bit
     * positions in the presence mask.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.lanmevia.auth.autonomy.LocalStaffKit") {
            element("localStaffId", String.serializer().descriptor, isOptional = false)
            element("name", String.serializer().descriptor, isOptional = false)
            element("email", String.serializer().descriptor, isOptional = false)
            element("roleId", String.serializer().descriptor, isOptional = false)
            element("roleVersion", Long.serializer().descriptor, isOptional = false)
            element("generation", Long.serializer().descriptor, isOptional = false)
            element("adminRoot", String.serializer().descriptor, isOptional = false)
            element("issuance", String.serializer().descriptor, isOptional = false)
            element("child", String.serializer().descriptor, isOptional = false)
            element("pin", String.serializer().descriptor, isOptional = false)
            element("installationId", String.serializer().descriptor, isOptional = false)
            element("createdAtMs", Long.serializer().descriptor, isOptional = false)
        }
    /**
     * Same order as the descriptor elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(), Long.serializer(), Long.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), Long.serializer())
    override fun deserialize(decoder: Decoder): LocalStaffKit {
        val desc = descriptor
        val c = decoder.beginStructure(desc)
        // Bit n is set when element n is decoded; all twelve together make 0xfff.
        var present = 0
        // These placeholders reach the constructor only when the mask check passes, which means
        // each one was overwritten by a decoded value.
        var localStaffId = ""
        var name = ""
        var email = ""
        var roleId = ""
        var roleVersion: Long = 0
        var generation: Long = 0
        var adminRoot = ""
        var issuance = ""
        var child = ""
        var pin = ""
        var installationId = ""
        var createdAtMs: Long = 0
        var keepGoing = true
        while (keepGoing) {
            // Elements may arrive in any order; an unknown index throws rather than being skipped.
            when (val i = c.decodeElementIndex(desc)) {
                -1 -> keepGoing = false
                // A repeated element overwrites the earlier value, and its bit is already set, so
                // the mask is unchanged.
                0 -> { localStaffId = c.decodeStringElement(desc, 0); present = present or 0x1 }
                1 -> { name = c.decodeStringElement(desc, 1); present = present or 0x2 }
                2 -> { email = c.decodeStringElement(desc, 2); present = present or 0x4 }
                3 -> { roleId = c.decodeStringElement(desc, 3); present = present or 0x8 }
                4 -> { roleVersion = c.decodeLongElement(desc, 4); present = present or 0x10 }
                5 -> { generation = c.decodeLongElement(desc, 5); present = present or 0x20 }
                6 -> { adminRoot = c.decodeStringElement(desc, 6); present = present or 0x40 }
                7 -> { issuance = c.decodeStringElement(desc, 7); present = present or 0x80 }
                8 -> { child = c.decodeStringElement(desc, 8); present = present or 0x100 }
                9 -> { pin = c.decodeStringElement(desc, 9); present = present or 0x200 }
                10 -> { installationId = c.decodeStringElement(desc, 10); present = present or 0x400 }
                11 -> { createdAtMs = c.decodeLongElement(desc, 11); present = present or 0x800 }
                else -> throw SerializationException("Unexpected index $i")
            }
        }
        c.endStructure(desc)
        // Every element is required.
        if ((present and 0xfff) != 0xfff) {
            // Example: if pin (0x200) and createdAtMs (0x800) are absent, present is 0x5ff and the
            // exception names those two elements from the descriptor.
            throwMissingFieldException(present, 0xfff, desc)
        }
        return LocalStaffKit(localStaffId, name, email, roleId, roleVersion, generation, adminRoot, issuance, child, pin, installationId, createdAtMs)
    }
    override fun serialize(encoder: Encoder, value: LocalStaffKit) {
        val desc = descriptor
        val c = encoder.beginStructure(desc)
        // No default checks are needed because no element is optional.
        c.encodeStringElement(desc, 0, value.localStaffId)
        c.encodeStringElement(desc, 1, value.name)
        c.encodeStringElement(desc, 2, value.email)
        c.encodeStringElement(desc, 3, value.roleId)
        c.encodeLongElement(desc, 4, value.roleVersion)
        c.encodeLongElement(desc, 5, value.generation)
        c.encodeStringElement(desc, 6, value.adminRoot)
        c.encodeStringElement(desc, 7, value.issuance)
        c.encodeStringElement(desc, 8, value.child)
        c.encodeStringElement(desc, 9, value.pin)
        c.encodeStringElement(desc, 10, value.installationId)
        c.encodeLongElement(desc, 11, value.createdAtMs)
        c.endStructure(desc)
    }
}
