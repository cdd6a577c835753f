/*
 * Turns FlyerContact into kotlinx.serialization structures and back, with four optional string
 * elements: phone, email, website and telegram, at indices 0 to 3. deserialize reads element
 * indices until DECODE_DONE and fills any element that never appeared with "". serialize writes an
 * element only when it is non-empty or the format asks for defaults. The element order in the
 * descriptor, in childSerializers and in both methods must stay the same.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.crm

import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object FlyerContactSerializer : kotlinx.serialization.internal.GeneratedSerializer<FlyerContact> {
    /**
     * Each element is marked optional (true), so input that lacks it still decodes.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.lanmevia.support.data.FlyerContact", this, 4).apply {
addElement("phone", true)
addElement("email", true)
addElement("website", true)
addElement("telegram", true)
}

    /**
     * Index i here must be the serializer for descriptor element i.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
String.serializer(),
String.serializer(),
String.serializer(),
String.serializer()
)

    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): FlyerContact {
val dec = decoder.beginStructure(descriptor)
var f0: String? = null
var f1: String? = null
var f2: String? = null
var f3: String? = null
// Elements may arrive in any order. An index outside 0 to 3 throws UnknownFieldException.
loop@ while (true) {
val idx = dec.decodeElementIndex(descriptor)
if (idx == kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE) break@loop
when (idx) {
0 -> f0 = dec.decodeStringElement(descriptor, 0)
1 -> f1 = dec.decodeStringElement(descriptor, 1)
2 -> f2 = dec.decodeStringElement(descriptor, 2)
3 -> f3 = dec.decodeStringElement(descriptor, 3)
else -> throw kotlinx.serialization.UnknownFieldException(idx)
}
}
dec.endStructure(descriptor)
// Elements absent from the input become "", which matches the data class defaults.
return FlyerContact(f0 ?: "", f1 ?: "", f2 ?: "", f3 ?: "")
}

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: FlyerContact) {
val comp = encoder.beginStructure(descriptor)
// With the format's default settings, an empty phone is left out of the output.
if (comp.shouldEncodeElementDefault(descriptor, 0) || value.phone != "") {
comp.encodeStringElement(descriptor, 0, value.phone)
}
if (comp.shouldEncodeElementDefault(descriptor, 1) || value.email != "") {
comp.encodeStringElement(descriptor, 1, value.email)
}
if (comp.shouldEncodeElementDefault(descriptor, 2) || value.website != "") {
comp.encodeStringElement(descriptor, 2, value.website)
}
if (comp.shouldEncodeElementDefault(descriptor, 3) || value.telegram != "") {
comp.encodeStringElement(descriptor, 3, value.telegram)
}
comp.endStructure(descriptor)
}
}
