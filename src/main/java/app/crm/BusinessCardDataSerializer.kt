/*
 * Reads and writes BusinessCard values field by field against a seven-element descriptor: six
 * strings and a features list whose serializer comes from BusinessCard.serializers at index 6.
 * Every element is optional. Decoding turns any absent string into an empty string and an absent
 * features list into an empty list, so it always yields a complete card. Encoding mirrors this by
 * leaving out fields equal to those empty values unless the format asks for defaults, so decoding
 * an encoded card gives back equal values. Indexes 0 to 6 must stay aligned across the descriptor,
 * deserialize, serialize and childSerializers.
 */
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
object BusinessCardDataSerializer : GeneratedSerializer<BusinessCard> {
    /**
     * Element 6 borrows its descriptor from BusinessCard.serializers[6], the same serializer used
     * to read and write features, so the declared shape matches what is actually encoded.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.BusinessCardData") {
        element("name", String.serializer().descriptor, isOptional = true)
        element("title", String.serializer().descriptor, isOptional = true)
        element("phone", String.serializer().descriptor, isOptional = true)
        element("email", String.serializer().descriptor, isOptional = true)
        element("website", String.serializer().descriptor, isOptional = true)
        element("address", String.serializer().descriptor, isOptional = true)
        element("features", BusinessCard.serializers[6].descriptor, isOptional = true)
    }

    /**
     * Each local starts as null to mean "not seen". The empty defaults are applied only after the
     * loop ends.
     */
    override fun deserialize(decoder: Decoder): BusinessCard {
        val serializer = BusinessCard.serializers
        val compositeDecoder = decoder.beginStructure(descriptor)
        var name:       String?       = null
        var title:      String?       = null
        var phone:      String?       = null
        var email:      String?       = null
        var website:    String?       = null
        var address:    String?       = null
        var features:   List<String>? = null
        while (true) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0    -> name     = compositeDecoder.decodeStringElement(descriptor, 0)
                1    -> title    = compositeDecoder.decodeStringElement(descriptor, 1)
                2    -> phone    = compositeDecoder.decodeStringElement(descriptor, 2)
                3    -> email    = compositeDecoder.decodeStringElement(descriptor, 3)
                4    -> website  = compositeDecoder.decodeStringElement(descriptor, 4)
                5    -> address  = compositeDecoder.decodeStringElement(descriptor, 5)
                // The result is cast to List<String> without a runtime element check, because
                // generic types are erased. The previous features value is passed to the element
                // serializer.
                6    -> features = compositeDecoder.decodeSerializableElement(descriptor, 6, serializer[6], features) as List<String>
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Example: an input holding only name "Ann" gives a card named Ann, with the other five
        // strings empty and features an empty list.
        return BusinessCard(
            name     = name ?: "",
            title    = title ?: "",
            phone    = phone ?: "",
            email    = email ?: "",
            website  = website ?: "",
            address  = address ?: "",
            features = features ?: listOf()
        )
    }

    /**
     * Each field is compared with its decode default. A card whose fields are all empty therefore
     * writes an empty structure when defaults are off.
     */
    override fun serialize(encoder: Encoder, value: BusinessCard) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.name     != "")
            compositeEncoder.encodeStringElement(descriptor, 0, value.name)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.title    != "")
            compositeEncoder.encodeStringElement(descriptor, 1, value.title)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.phone    != "")
            compositeEncoder.encodeStringElement(descriptor, 2, value.phone)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.email    != "")
            compositeEncoder.encodeStringElement(descriptor, 3, value.email)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.website  != "")
            compositeEncoder.encodeStringElement(descriptor, 4, value.website)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.address  != "")
            compositeEncoder.encodeStringElement(descriptor, 5, value.address)
        // Comparison uses list equality. Any non-empty features list is written, and an empty one
        // is skipped unless defaults are encoded.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.features != listOf<String>())
            compositeEncoder.encodeSerializableElement(descriptor, 6, BusinessCard.serializers[6] as KSerializer<List<String>>, value.features)
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Index 6 reuses the same features serializer as the descriptor and both codec methods;
     * indexes 0 to 5 are plain strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(),
                String.serializer(), String.serializer(), BusinessCard.serializers[6])

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
