/*
 * Converts CrmClient to and from any kotlinx.serialization format by hand, mapping 29 named
 * elements to the fixed indexes 0 to 28. The descriptor sets that order. serialize writes each
 * data-class component at its index, and deserialize reads indexes in whatever order the decoder
 * yields them. childSerializers lists each element's serializer at the same positions. Elements
 * whose serializer comes from CrmClient.serializers are looked up by index in that shared array,
 * so its entries must line up with the descriptor. A field change has to be made at the same index
 * in all four places, and the element count given to the descriptor must match.
 */
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement

/**
 * GeneratedSerializer and PluginGeneratedSerialDescriptor are internal kotlinx.serialization API,
 * so this object compiles only with these opt-ins.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CrmClientSerializer : GeneratedSerializer<CrmClient> {
    /**
     * Every element is marked optional, so input may leave out any key and the constructor call at
     * the end of deserialize supplies the fallback. The order of the addElement calls assigns the
     * indexes: id is 0, lat is 12, status is 14 and updatedAt is 28. Passing this object in lets
     * the descriptor ask it for childSerializers to describe the element types.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lanmevia.support.data.CrmClient", CrmClientSerializer, 29).apply {
        addElement("id", isOptional = true)
        addElement("name", isOptional = true)
        addElement("contactName", isOptional = true)
        addElement("phone", isOptional = true)
        addElement("email", isOptional = true)
        addElement("whatsapp", isOptional = true)
        addElement("facebook", isOptional = true)
        addElement("instagram", isOptional = true)
        addElement("webLinks", isOptional = true)
        addElement("contacts", isOptional = true)
        addElement("city", isOptional = true)
        addElement("address", isOptional = true)
        addElement("lat", isOptional = true)
        addElement("lng", isOptional = true)
        addElement("status", isOptional = true)
        addElement("services", isOptional = true)
        addElement("nextContactAt", isOptional = true)
        addElement("lastContactAt", isOptional = true)
        addElement("notes", isOptional = true)
        addElement("ownerSub", isOptional = true)
        addElement("adminCode", isOptional = true)
        addElement("adminCodes", isOptional = true)
        addElement("photos", isOptional = true)
        addElement("tags", isOptional = true)
        addElement("deliveryLinks", isOptional = true)
        addElement("gmapsData", isOptional = true)
        addElement("_googleTypes", isOptional = true)
        addElement("createdAt", isOptional = true)
        addElement("updatedAt", isOptional = true)
    }

    /**
     * Writes the value as one structure, sending component N of the data class to element index
     * N-1, so component13 (lat) becomes element 12. Each line compares the component against the
     * same fallback that deserialize uses for an unread element, so a skipped element reads back
     * equal to what was written.
     */
    override fun serialize(encoder: Encoder, value: CrmClient) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // These are the shared per-element serializers, indexed by element index. Only slots 8, 9,
        // 15, 21 to 24 and 26 are read here, all for list or map elements.
        val serializers = CrmClient.serializers
        // Elements still holding their default value are written only if the format asks for defaults
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.component1() != "") compositeEncoder.encodeStringElement(descriptor, 0, value.component1())
        // For example, a name equal to the empty string is left out under default settings, while
        // a name of "A" is written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.component2() != "") compositeEncoder.encodeStringElement(descriptor, 1, value.component2())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.component3() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.component3())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.component4() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.component4())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.component5() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.component5())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.component6() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.component6())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.component7() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.component7())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.component8() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.component8())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.component9() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 8, serializers[8], value.component9())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.component10() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 9, serializers[9], value.component10())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.component11() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.component11())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.component12() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.component12())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || value.component13() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 12, Double.serializer(), value.component13())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || value.component14() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 13, Double.serializer(), value.component14())
        // status is compared with "LEAD" rather than null and is written as a plain string because
        // it cannot be null. A client whose status is "LEAD" produces no status key unless the
        // format asks for defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || value.component15() != "LEAD") compositeEncoder.encodeStringElement(descriptor, 14, value.component15())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || value.component16() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 15, serializers[15], value.component16())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || value.component17() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 16, String.serializer(), value.component17())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || value.component18() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 17, String.serializer(), value.component18())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 18) || value.component19() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 18, String.serializer(), value.component19())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 19) || value.component20() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 19, String.serializer(), value.component20())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 20) || value.component21() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 20, String.serializer(), value.component21())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 21) || value.component22() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 21, serializers[21], value.component22())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 22) || value.component23() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 22, serializers[22], value.component23())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 23) || value.component24() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 23, serializers[23], value.component24())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 24) || value.component25() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 24, serializers[24], value.component25())
        // gmapsData is written as a raw JsonElement tree. JsonElement.serializer only works with
        // Json encoders, so this element ties the whole type to the Json format.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 25) || value.component26() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 25, JsonElement.serializer(), value.component26())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 26) || value.component27() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 26, serializers[26], value.component27())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 27) || value.component28() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 27, String.serializer(), value.component28())
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 28) || value.component29() != null) compositeEncoder.encodeNullableSerializableElement(descriptor, 28, String.serializer(), value.component29())
        // The structure must be closed after the last element write so the format can finish the
        // object.
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Builds a CrmClient from elements read in any order, then fills in the unread ones from
     * fallbacks. The suppression covers the unchecked casts applied to the untyped results of the
     * shared serializers.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): CrmClient {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var cur = 0
        val serializers = CrmClient.serializers
        // Bit i is set once element i has been read
        var bmask0 = 0
        // There is one holder per element, and each starts at null so the final constructor call
        // can tell an unread element from a read one. List and map contents stay typed loosely
        // until the casts in the return.
        var value0: String? = null
        var value1: String? = null
        var value2: String? = null
        var value3: String? = null
        var value4: String? = null
        var value5: String? = null
        var value6: String? = null
        var value7: String? = null
        var value8: List<String?>? = null
        var value9: List<String?>? = null
        var value10: String? = null
        var value11: String? = null
        var value12: Double? = null
        var value13: Double? = null
        var value14: String? = null
        var value15: List<String?>? = null
        var value16: String? = null
        var value17: String? = null
        var value18: String? = null
        var value19: String? = null
        var value20: String? = null
        var value21: List<String?>? = null
        var value22: List<String?>? = null
        var value23: List<String?>? = null
        var value24: Map<String?, String?>? = null
        var value25: JsonElement? = null
        var value26: List<String?>? = null
        var value27: String? = null
        var value28: String? = null
        // The loop reads until the decoder reports DECODE_DONE, and absent elements never reach
        // the when. For example, keyed input holding only name and status yields index 1, then
        // index 14, then DECODE_DONE.
        while (true) {
            cur = compositeDecoder.decodeElementIndex(descriptor)
            if (cur == CompositeDecoder.DECODE_DONE) break
            when (cur) {
                0 -> {
                    // id, name and status (0, 1 and 14) are non-null strings, so they are read
                    // directly instead of through a nullable serializer.
                    value0 = compositeDecoder.decodeStringElement(descriptor, cur)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                1 -> {
                    value1 = compositeDecoder.decodeStringElement(descriptor, cur)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                2 -> {
                    // The current holder is passed as the previous value, so a repeated key hands
                    // the decoder what was read first. For a plain string, the later read is the
                    // one kept.
                    value2 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value2)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                3 -> {
                    value3 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value3)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                4 -> {
                    value4 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value4)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                5 -> {
                    value5 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value5)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                6 -> {
                    value6 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value6)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                7 -> {
                    value7 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value7)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                8 -> {
                    // The serializer comes from the shared array at this index and returns an
                    // untyped value, hence the cast. The cast holds only while
                    // CrmClient.serializers[8] actually decodes a list.
                    value8 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value8) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                9 -> {
                    value9 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value9) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                10 -> {
                    value10 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value10)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                11 -> {
                    value11 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value11)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                12 -> {
                    // lat and lng decode as nullable Double, so an explicit null in the input
                    // leaves the holder null, just as an absent key does.
                    value12 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, Double.serializer(), value12)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                13 -> {
                    value13 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, Double.serializer(), value13)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                14 -> {
                    // status is read as a non-null string. If it is never read, the holder stays
                    // null and the return substitutes "LEAD", matching the value serialize skips.
                    value14 = compositeDecoder.decodeStringElement(descriptor, cur)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                15 -> {
                    value15 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value15) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                16 -> {
                    value16 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value16)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                17 -> {
                    value17 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value17)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                18 -> {
                    value18 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value18)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                19 -> {
                    value19 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value19)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                20 -> {
                    value20 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value20)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                21 -> {
                    value21 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value21) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                22 -> {
                    value22 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value22) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                23 -> {
                    value23 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value23) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                24 -> {
                    // deliveryLinks is the only map element. Its key and value types are fixed
                    // only by the cast to Map<String, String> in the return, which must agree with
                    // serializers[24].
                    value24 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value24) as Map<String?, String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                25 -> {
                    // gmapsData arrives as an untyped JsonElement tree. Decoding it requires a
                    // Json decoder, so this element cannot be read from other formats.
                    value25 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, JsonElement.serializer(), value25)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                26 -> {
                    value26 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, serializers[cur.toInt()], value26) as List<String?>?
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                27 -> {
                    value27 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value27)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                28 -> {
                    value28 = compositeDecoder.decodeNullableSerializableElement(descriptor, cur, String.serializer(), value28)
                    bmask0 = bmask0 or (1 shl cur.toInt())
                }
                else -> {
                    // This branch is reached only for an index outside 0 to 28, which the
                    // descriptor never issues, and decoding then fails with UnknownFieldException.
                    throw UnknownFieldException(cur)
                }
            }
        }
        // The structure is closed before the object is built, so the format finishes consuming
        // this value's input first.
        compositeDecoder.endStructure(descriptor)
        // The 29 values follow in element order; one never read takes CrmClient's default.
        return CrmClient(
            value0 ?: "", value1 ?: "", value2, value3, value4, value5, value6, value7, value8 as List<String>?,
            value9 as List<CrmContact>?, value10, value11, value12, value13, value14 ?: "LEAD", value15 as List<String>?, value16, value17, value18,
            value19, value20, value21 as List<AdminCodeRecord>?, value22 as List<ClientPhoto>?, value23 as List<String>?,
            value24 as Map<String, String>?, value25, value26 as List<String>?, value27, value28
        )
    }

    /**
     * CrmClient takes no type parameters, so there are no serializers to report.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    /**
     * Lists the element serializers in descriptor order and wraps each nullable element in
     * .nullable. Only id, name and status (0, 1 and 14) stay non-null. The descriptor can draw
     * element types from this array, so any mismatch with serialize or deserialize would describe
     * elements wrongly.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = CrmClient.serializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            serializers[8].nullable,
            serializers[9].nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Double.serializer().nullable,
            Double.serializer().nullable,
            String.serializer(),
            serializers[15].nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            serializers[21].nullable,
            serializers[22].nullable,
            serializers[23].nullable,
            serializers[24].nullable,
            JsonElement.serializer().nullable,
            serializers[26].nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }
}
