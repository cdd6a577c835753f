/*
 * Encodes and decodes DealHistoryEntry through six descriptor elements addressed by index. at and
 * toStage are non-null strings, while fromStage, bySub, byEmail and note are nullable. All six are
 * optional: decoding fills a missing at or toStage with an empty string and leaves missing
 * nullable fields null. Encoding skips at and toStage when empty and the others when null, unless
 * the format encodes defaults. This keeps decoding and encoding consistent about what counts as
 * absent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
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
object DealHistoryEntrySerializer : GeneratedSerializer<DealHistoryEntry> {
    /**
     * Indexes run from 0 (at) to 5 (note), and deserialize, serialize and childSerializers use the
     * same numbering. toStage at index 2 is declared non-nullable, unlike fromStage before it.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.DealHistoryEntry") {
        element("at", String.serializer().descriptor, isOptional = true)
        element("fromStage", String.serializer().nullable.descriptor, isOptional = true)
        element("toStage", String.serializer().descriptor, isOptional = true)
        element("bySub", String.serializer().nullable.descriptor, isOptional = true)
        element("byEmail", String.serializer().nullable.descriptor, isOptional = true)
        element("note", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Fields may arrive in any order. The loop stores each into its local until the decoder
     * signals DECODE_DONE, and any field never seen stays null.
     */
    override fun deserialize(decoder: Decoder): DealHistoryEntry {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var at: String? = null
        var fromStage: String? = null
        var toStage: String? = null
        var bySub: String? = null
        var byEmail: String? = null
        var note: String? = null
        while (true) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> at = compositeDecoder.decodeStringElement(descriptor, 0)
                1 -> fromStage = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, fromStage)
                // toStage uses the plain string decoder, unlike fromStage, matching its
                // non-nullable element descriptor.
                2 -> toStage = compositeDecoder.decodeStringElement(descriptor, 2)
                3 -> bySub = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, bySub)
                4 -> byEmail = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, byEmail)
                5 -> note = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, note)
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must run after the loop so the decoder can finish the enclosing structure
        // before the entry is built.
        compositeDecoder.endStructure(descriptor)
        // Example: an input holding only toStage "won" yields an empty at, toStage "won", and null
        // for fromStage, bySub, byEmail and note.
        return DealHistoryEntry(at ?: "", fromStage, toStage ?: "", bySub, byEmail, note)
    }

    /**
     * Each condition compares a field with its decode default: an empty string for at and toStage,
     * null for the rest. An entry with every field at its default writes an empty structure when
     * defaults are off.
     */
    override fun serialize(encoder: Encoder, value: DealHistoryEntry) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.at != "") compositeEncoder.encodeStringElement(descriptor, 0, value.at)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.fromStage != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.fromStage)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.toStage != "") compositeEncoder.encodeStringElement(descriptor, 2, value.toStage)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.bySub != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.bySub)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.byEmail != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.byEmail)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.note != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, value.note)
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Nullable wrappers sit at indexes 1, 3, 4 and 5 to match the descriptor; indexes 0 and 2 are
     * plain strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
