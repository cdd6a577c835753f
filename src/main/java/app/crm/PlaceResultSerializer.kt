/*
 * Converts PlaceResult to and from a structure of six optional elements: lat, lng, name, address,
 * placeId and types. The descriptor fixes each element's index, and deserialize, serialize and
 * childSerializers all rely on those same indices, so adding or reordering an element means
 * changing all four places. Decoding records in a bitmask which elements arrived and fills the
 * others with 0.0, an empty string or an empty list. Encoding leaves out any element equal to that
 * same default unless the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object PlaceResultSerializer : GeneratedSerializer<PlaceResult> {
    /**
     * The order of the elements sets indices 0 to 5. Marking all of them optional lets a missing
     * key decode without an error.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.lanmevia.support.data.PlaceResult") {
        element("lat", Double.serializer().descriptor, isOptional = true)
        element("lng", Double.serializer().descriptor, isOptional = true)
        element("name", String.serializer().descriptor, isOptional = true)
        element("address", String.serializer().descriptor, isOptional = true)
        element("placeId", String.serializer().descriptor, isOptional = true)
        element("types", ListSerializer(String.serializer()).descriptor, isOptional = true)
    }

    /**
     * The entries must stay in the descriptor's index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Double.serializer(), Double.serializer(), String.serializer(), String.serializer(), String.serializer(), ListSerializer(String.serializer()))

    override fun deserialize(decoder: Decoder): PlaceResult {
        val composite = decoder.beginStructure(descriptor)
        var name: String? = null
        var address: String? = null
        var placeId: String? = null
        var types: List<String>? = null
        var lat = 0.0
        var lng = 0.0
        var index: Int
        // Bit n is set once element n has been decoded.
        var mask = 0
        var decoding = true
        while (decoding) {
            // A return of -1 means the decoder has no more elements, which ends the loop.
            index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    lat = composite.decodeDoubleElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    lng = composite.decodeDoubleElement(descriptor, 1)
                    mask = mask or 2
                }
                2 -> {
                    name = composite.decodeStringElement(descriptor, 2)
                    mask = mask or 4
                }
                3 -> {
                    address = composite.decodeStringElement(descriptor, 3)
                    mask = mask or 8
                }
                4 -> {
                    placeId = composite.decodeStringElement(descriptor, 4)
                    mask = mask or 16
                }
                5 -> {
                    types = composite.decodeSerializableElement(descriptor, 5, ListSerializer(String.serializer()), types)
                    mask = mask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // For input {"lat":1.5,"name":"Cafe"} the mask ends as 1 or 4 = 5. That gives lat 1.5 and
        // name "Cafe", and lng, address, placeId and types fall back to 0.0, "", "" and an empty
        // list.
        return PlaceResult(
            if ((mask and 1) == 0) 0.0 else lat,
            if ((mask and 2) == 0) 0.0 else lng,
            if ((mask and 4) == 0) "" else name ?: "",
            if ((mask and 8) == 0) "" else address ?: "",
            if ((mask and 16) == 0) "" else placeId ?: "",
            if ((mask and 32) == 0) emptyList() else types ?: emptyList(),
        )
    }

    /**
     * PlaceResult has no type parameters, so there are no serializers to report.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun serialize(encoder: Encoder, value: PlaceResult) {
        val composite = encoder.beginStructure(descriptor)
        // compareTo works differently from ==. It treats -0.0 as unequal to 0.0, so -0.0 is still
        // written. A NaN also compares as unequal, so it is written too.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.lat.compareTo(0.0) != 0) {
            composite.encodeDoubleElement(descriptor, 0, value.lat)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.lng.compareTo(0.0) != 0) {
            composite.encodeDoubleElement(descriptor, 1, value.lng)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.name != "") {
            composite.encodeStringElement(descriptor, 2, value.name)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.address != "") {
            composite.encodeStringElement(descriptor, 3, value.address)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.placeId != "") {
            composite.encodeStringElement(descriptor, 4, value.placeId)
        }
        // This uses list equality, so any empty list is left out, not only the same empty-list
        // instance.
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.types != emptyList<String>()) {
            composite.encodeSerializableElement(descriptor, 5, ListSerializer(String.serializer()), value.types)
        }
        composite.endStructure(descriptor)
    }
}
