/*
 * Converts SupportSessionPeekData to and from kotlinx.serialization formats as five optional
 * elements, indexed 0 to 4. serialize drops elements still at their defaults unless the format
 * requests defaults. deserialize starts from those same defaults and overwrites only the elements
 * present. Each default value is written in three places: the data class, the skip tests and the
 * decode variables. Changing one default therefore means changing all three, or omitted fields
 * will decode differently from how they were written.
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
object SupportSessionPeekSerializer : GeneratedSerializer<SupportSessionPeekData> {
    /**
     * Marking every element optional lets input with missing keys decode instead of failing.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.SupportSessionPeekData") {
        element("grantEnabled", Boolean.serializer().descriptor, isOptional = true)
        element("grantScope", String.serializer().descriptor, isOptional = true)
        element("locationsCount", Int.serializer().descriptor, isOptional = true)
        element("onboardingCompleted", Boolean.serializer().nullable.descriptor, isOptional = true)
        element("lastLogin", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Example: with defaults off, SupportSessionPeekData(grantEnabled = false, locationsCount = 3)
     * writes only locationsCount, because false, "" and the nulls all equal their defaults.
     */
    override fun serialize(encoder: Encoder, value: SupportSessionPeekData) {
        val serialDesc = descriptor
        encoder.encodeStructure(serialDesc) {
            // Elements holding their default value are written only when the format asks for defaults.
            if (shouldEncodeElementDefault(serialDesc, 0) || value.grantEnabled) {
                // Only true is written when defaults are off, since false is the default value.
                encodeBooleanElement(serialDesc, 0, value.grantEnabled)
            }
            if (shouldEncodeElementDefault(serialDesc, 1) || value.grantScope != "") {
                encodeStringElement(serialDesc, 1, value.grantScope)
            }
            if (shouldEncodeElementDefault(serialDesc, 2) || value.locationsCount != 0) {
                // Zero counts as the default here, so a count of 0 writes nothing for this
                // element.
                encodeIntElement(serialDesc, 2, value.locationsCount)
            }
            if (shouldEncodeElementDefault(serialDesc, 3) || value.onboardingCompleted != null) {
                // A null is written only when defaults are requested, and then it is written as an
                // explicit null.
                encodeNullableSerializableElement(serialDesc, 3, Boolean.serializer(), value.onboardingCompleted)
            }
            if (shouldEncodeElementDefault(serialDesc, 4) || value.lastLogin != null) {
                encodeNullableSerializableElement(serialDesc, 4, String.serializer(), value.lastLogin)
            }
        }
    }

    override fun deserialize(decoder: Decoder): SupportSessionPeekData {
        val serialDesc = descriptor
        // Start from the declared defaults so absent elements keep them.
        var grantEnabled = false
        var grantScope: String = ""
        var locationsCount = 0
        var onboardingCompleted: Boolean? = null
        var lastLogin: String? = null
        decoder.decodeStructure(serialDesc) {
            var finished = false
            while (!finished) {
                // Elements can arrive in any order, and each one overwrites its default variable.
                when (val index = decodeElementIndex(serialDesc)) {
                    0 -> grantEnabled = decodeBooleanElement(serialDesc, 0)
                    1 -> grantScope = decodeStringElement(serialDesc, 1)
                    2 -> locationsCount = decodeIntElement(serialDesc, 2)
                    3 -> onboardingCompleted = decodeNullableSerializableElement(serialDesc, 3, Boolean.serializer(), onboardingCompleted)
                    4 -> lastLogin = decodeNullableSerializableElement(serialDesc, 4, String.serializer(), lastLogin)
                    CompositeDecoder.DECODE_DONE -> finished = true
                    else -> throw SerializationException("Unknown field index: $index")
                }
            }
        }
        // Arguments are positional and must follow the constructor order of
        // SupportSessionPeekData.
        return SupportSessionPeekData(grantEnabled, grantScope, locationsCount, onboardingCompleted, lastLogin)
    }

    /**
     * Lists the element serializers in descriptor index order. The last two entries are nullable
     * to match indices 3 and 4.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        String.serializer(),
        Int.serializer(),
        Boolean.serializer().nullable,
        String.serializer().nullable
    )
}
