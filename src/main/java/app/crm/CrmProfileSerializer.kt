/*
 * Converts CrmProfile to and from any kotlinx.serialization format as a structure of four optional
 * elements, indexed 0 to 3. The descriptor names and types the elements. serialize writes only
 * elements that differ from their defaults unless the format asks for defaults. deserialize reads
 * elements in whatever order the format yields them. The same index must mean the same field in
 * the descriptor, both methods and childSerializers, so a new field needs a matching index in all
 * four.
 */
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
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
object CrmProfileSerializer : GeneratedSerializer<CrmProfile> {
    /**
     * One list serializer is reused so that the descriptor, encoding and decoding all treat
     * shareWith the same way.
     */
    private val shareWithSerializer: KSerializer<List<String>> = ListSerializer(String.serializer())

    /**
     * Every element is optional, so input that omits a key decodes to the default instead of
     * failing.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.CrmProfile") {
        element("sub", String.serializer().descriptor, isOptional = true)
        element("email", String.serializer().descriptor, isOptional = true)
        element("shareWith", shareWithSerializer.descriptor, isOptional = true)
        element("updatedAt", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Example: with defaults off, a profile whose only non-default field is email = "x" is written
     * as the single element email.
     */
    override fun serialize(encoder: Encoder, value: CrmProfile) {
        val serialDesc = descriptor
        encoder.encodeStructure(serialDesc) {
            // Elements holding their default value are written only when the format asks for defaults.
            if (shouldEncodeElementDefault(serialDesc, 0) || value.sub != "") {
                encodeStringElement(serialDesc, 0, value.sub)
            }
            if (shouldEncodeElementDefault(serialDesc, 1) || value.email != "") {
                encodeStringElement(serialDesc, 1, value.email)
            }
            // List equality is structural, so any empty list counts as the default and is left
            // out.
            if (shouldEncodeElementDefault(serialDesc, 2) || value.shareWith != emptyList<String>()) {
                encodeSerializableElement(serialDesc, 2, shareWithSerializer, value.shareWith)
            }
            if (shouldEncodeElementDefault(serialDesc, 3) || value.updatedAt != null) {
                encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.updatedAt)
            }
        }
    }

    /**
     * Loops on decodeElementIndex until DECODE_DONE. Any index other than 0 to 3 throws
     * SerializationException instead of being skipped.
     */
    override fun deserialize(decoder: Decoder): CrmProfile {
        val serialDesc = descriptor
        // Start from the declared defaults so absent elements keep them.
        var sub: String = ""
        var email: String = ""
        var shareWith: List<String> = emptyList()
        var updatedAt: String? = null
        decoder.decodeStructure(serialDesc) {
            var finished = false
            while (!finished) {
                when (val index = decodeElementIndex(serialDesc)) {
                    0 -> sub = decodeStringElement(serialDesc, 0)
                    1 -> email = decodeStringElement(serialDesc, 1)
                    2 -> shareWith = decodeSerializableElement(serialDesc, 2, shareWithSerializer, shareWith)
                    3 -> updatedAt = decodeNullableSerializableElement(serialDesc, 3, String.serializer(), updatedAt)
                    CompositeDecoder.DECODE_DONE -> finished = true
                    else -> throw SerializationException("Unknown field index: $index")
                }
            }
        }
        // Arguments are positional, so they must follow CrmProfile's constructor order. sub and
        // email are both strings and would swap silently if that order changed.
        return CrmProfile(sub, email, shareWith, updatedAt)
    }

    /**
     * Lists the element serializers in index order, with index 3 nullable to match updatedAt.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        shareWithSerializer,
        String.serializer().nullable
    )
}
