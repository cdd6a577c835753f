/*
 * Converts SupportSessionRecord to and from kotlinx.serialization formats as eleven optional
 * elements, indexed 0 to 10. Encoding leaves out each element that still equals its default unless
 * the format asks for defaults. Decoding starts from the same defaults, so an omitted element
 * comes back unchanged. Most string defaults are empty and the nullable ones are null, but scope
 * defaults to "read", so that literal must stay identical in the skip test and the decode
 * variable. Each field's index is shared by the descriptor, serialize, deserialize and
 * childSerializers and must stay in step across all four.
 */
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object SupportSessionRecordSerializer : GeneratedSerializer<SupportSessionRecord> {
    /**
     * All elements are optional, so a record missing any key, even sessionId, still decodes with
     * defaults.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.SupportSessionRecord") {
        element("sessionId", String.serializer().descriptor, isOptional = true)
        element("targetOwnerId", String.serializer().descriptor, isOptional = true)
        element("actorSub", String.serializer().descriptor, isOptional = true)
        element("actorEmail", String.serializer().descriptor, isOptional = true)
        element("scope", String.serializer().descriptor, isOptional = true)
        // status is nullable but issuedAt is not, so among the string elements only status and the
        // three after issuedAt accept null.
        element("status", String.serializer().nullable.descriptor, isOptional = true)
        element("issuedAt", String.serializer().descriptor, isOptional = true)
        element("expiresAt", String.serializer().nullable.descriptor, isOptional = true)
        element("endedAt", String.serializer().nullable.descriptor, isOptional = true)
        element("businessName", String.serializer().nullable.descriptor, isOptional = true)
        element("eventCount", Int.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Example: with defaults off, a record with sessionId = "s1", scope = "read", eventCount = 0
     * and everything else at its default writes only sessionId and eventCount.
     */
    override fun serialize(encoder: Encoder, value: SupportSessionRecord) {
        val serialDesc = descriptor
        encoder.encodeStructure(serialDesc) {
            // Elements holding their default value are written only when the format asks for defaults.
            if (shouldEncodeElementDefault(serialDesc, 0) || value.sessionId != "") {
                encodeStringElement(serialDesc, 0, value.sessionId)
            }
            if (shouldEncodeElementDefault(serialDesc, 1) || value.targetOwnerId != "") {
                encodeStringElement(serialDesc, 1, value.targetOwnerId)
            }
            if (shouldEncodeElementDefault(serialDesc, 2) || value.actorSub != "") {
                encodeStringElement(serialDesc, 2, value.actorSub)
            }
            if (shouldEncodeElementDefault(serialDesc, 3) || value.actorEmail != "") {
                encodeStringElement(serialDesc, 3, value.actorEmail)
            }
            // The default for scope is "read", not empty, so an empty scope is written while
            // "read" is skipped.
            if (shouldEncodeElementDefault(serialDesc, 4) || value.scope != "read") {
                encodeStringElement(serialDesc, 4, value.scope)
            }
            if (shouldEncodeElementDefault(serialDesc, 5) || value.status != null) {
                encodeNullableSerializableElement(serialDesc, 5, String.serializer(), value.status)
            }
            if (shouldEncodeElementDefault(serialDesc, 6) || value.issuedAt != "") {
                encodeStringElement(serialDesc, 6, value.issuedAt)
            }
            if (shouldEncodeElementDefault(serialDesc, 7) || value.expiresAt != null) {
                encodeNullableSerializableElement(serialDesc, 7, String.serializer(), value.expiresAt)
            }
            if (shouldEncodeElementDefault(serialDesc, 8) || value.endedAt != null) {
                encodeNullableSerializableElement(serialDesc, 8, String.serializer(), value.endedAt)
            }
            if (shouldEncodeElementDefault(serialDesc, 9) || value.businessName != null) {
                encodeNullableSerializableElement(serialDesc, 9, String.serializer(), value.businessName)
            }
            if (shouldEncodeElementDefault(serialDesc, 10) || value.eventCount != null) {
                // A zero count is still written, because only null counts as the default for
                // eventCount.
                encodeNullableSerializableElement(serialDesc, 10, Int.serializer(), value.eventCount)
            }
        }
    }

    /**
     * Reads elements in whatever order decodeElementIndex returns them until DECODE_DONE. Any
     * other index throws SerializationException.
     */
    override fun deserialize(decoder: Decoder): SupportSessionRecord {
        val serialDesc = descriptor
        // Start from the declared defaults so absent elements keep them.
        var sessionId: String = ""
        var targetOwnerId: String = ""
        var actorSub: String = ""
        var actorEmail: String = ""
        // This must equal the "read" tested in serialize. Otherwise a record written with scope
        // "read" and defaults off would decode with a different scope.
        var scope: String = "read"
        var status: String? = null
        var issuedAt: String = ""
        var expiresAt: String? = null
        var endedAt: String? = null
        var businessName: String? = null
        var eventCount: Int? = null
        decoder.decodeStructure(serialDesc) {
            var finished = false
            while (!finished) {
                when (val index = decodeElementIndex(serialDesc)) {
                    0 -> sessionId = decodeStringElement(serialDesc, 0)
                    1 -> targetOwnerId = decodeStringElement(serialDesc, 1)
                    2 -> actorSub = decodeStringElement(serialDesc, 2)
                    3 -> actorEmail = decodeStringElement(serialDesc, 3)
                    4 -> scope = decodeStringElement(serialDesc, 4)
                    // A null that is present in the input is stored as null, the same value as the
                    // default.
                    5 -> status = decodeNullableSerializableElement(serialDesc, 5, String.serializer(), status)
                    6 -> issuedAt = decodeStringElement(serialDesc, 6)
                    7 -> expiresAt = decodeNullableSerializableElement(serialDesc, 7, String.serializer(), expiresAt)
                    8 -> endedAt = decodeNullableSerializableElement(serialDesc, 8, String.serializer(), endedAt)
                    9 -> businessName = decodeNullableSerializableElement(serialDesc, 9, String.serializer(), businessName)
                    10 -> eventCount = decodeNullableSerializableElement(serialDesc, 10, Int.serializer(), eventCount)
                    CompositeDecoder.DECODE_DONE -> finished = true
                    else -> throw SerializationException("Unknown field index: $index")
                }
            }
        }
        // Arguments are positional, and several consecutive parameters are strings. Reordering
        // SupportSessionRecord's constructor would swap values without a compile error.
        return SupportSessionRecord(
            sessionId, targetOwnerId, actorSub, actorEmail, scope, status,
            issuedAt, expiresAt, endedAt, businessName, eventCount
        )
    }

    /**
     * Lists the element serializers in index order. Entries 5, 7, 8, 9 and 10 are nullable,
     * matching the nullable elements in the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer().nullable
    )
}
