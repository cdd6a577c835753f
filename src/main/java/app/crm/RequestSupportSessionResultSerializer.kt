/*
 * Encodes and decodes RequestSupportSessionResult as three optional elements: two strings and a
 * Long. An absent string decodes to empty and an absent expiresAt decodes to 0. Encoding leaves
 * out any field still at those values unless the format encodes defaults. Indexes 0 to 2 must line
 * up across all four members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RequestSupportSessionResultSerializer : GeneratedSerializer<RequestSupportSessionResult> {
    /**
     * Index 1 is a Long, and both directions use the Long-specific element calls for it rather
     * than the string ones.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.RequestSupportSessionResult") {
        element("handoffCode", String.serializer().descriptor, isOptional = true)
        element("expiresAt", Long.serializer().descriptor, isOptional = true)
        element("sessionId", String.serializer().descriptor, isOptional = true)
    }

    /**
     * Locals start as null to tell an absent field from a present one. The loop ends at
     * DECODE_DONE and throws on any index outside 0 to 2.
     */
    override fun deserialize(decoder: Decoder): RequestSupportSessionResult {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var handoffCode: String? = null
        var expiresAt: Long? = null
        var sessionId: String? = null
        while (true) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> handoffCode = compositeDecoder.decodeStringElement(descriptor, 0)
                1 -> expiresAt = compositeDecoder.decodeLongElement(descriptor, 1)
                2 -> sessionId = compositeDecoder.decodeStringElement(descriptor, 2)
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Example: an input holding only sessionId "s1" gives an empty handoffCode, expiresAt 0
        // and sessionId "s1". An input that sends expiresAt 0 decodes the same as one that omits
        // it.
        return RequestSupportSessionResult(handoffCode ?: "", expiresAt ?: 0L, sessionId ?: "")
    }

    override fun serialize(encoder: Encoder, value: RequestSupportSessionResult) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.handoffCode != "") compositeEncoder.encodeStringElement(descriptor, 0, value.handoffCode)
        // expiresAt is compared with 0L, its decode default, so a zero value is omitted when
        // defaults are off.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.expiresAt != 0L) compositeEncoder.encodeLongElement(descriptor, 1, value.expiresAt)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.sessionId != "") compositeEncoder.encodeStringElement(descriptor, 2, value.sessionId)
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Same order as the descriptor: string, Long, string.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Long.serializer(),
        String.serializer(),
    )

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
