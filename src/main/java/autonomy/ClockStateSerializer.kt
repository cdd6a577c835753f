/*
 * Converts ClockState to and from any kotlinx.serialization format by hand, using a seven-element
 * descriptor whose indices follow the constructor parameter order. Decoding takes elements in
 * whatever order the decoder reports them, keeps the default for any element that never appears,
 * and builds the object only after the structure ends. Encoding skips each field equal to its
 * default unless the encoder asks for defaults, so an all-default state can encode as an empty
 * structure.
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

@OptIn(InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
object ClockStateSerializer : GeneratedSerializer<ClockState> {
    /**
     * Every element is optional, matching the defaults in ClockState, so decoding never fails for
     * a missing field.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.lanmevia.auth.autonomy.ClockState") {
            element("highWaterMs", Long.serializer().descriptor, isOptional = true)
            element("serverTimeSec", Long.serializer().descriptor, isOptional = true)
            element("anchorWallMs", Long.serializer().descriptor, isOptional = true)
            element("anchorMonoMs", Long.serializer().descriptor, isOptional = true)
            element("anchorBootId", String.serializer().descriptor, isOptional = true)
            element("uncertain", String.serializer().descriptor, isOptional = true)
            // Taking the descriptor from the shared list serializer keeps this element and the
            // coding in deserialize and serialize on the same serializer.
            element("checks", ClockState.childSerializers[6]!!.descriptor, isOptional = true)
        }
    /**
     * Order must match the descriptor indices 0 to 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), Long.serializer(), Long.serializer(), String.serializer(), String.serializer(), ClockState.childSerializers[6]!!)
    override fun deserialize(decoder: Decoder): ClockState {
        val desc = descriptor
        val c = decoder.beginStructure(desc)
        var highWaterMs: Long = 0
        var serverTimeSec: Long = 0
        var anchorWallMs: Long = 0
        var anchorMonoMs: Long = 0
        var anchorBootId = ""
        var uncertain = ""
        // Null until the element is seen, so the first decode has no previous list and a missing
        // element falls back to an empty list below.
        var checks: List<TimeCheck>? = null

        var keepGoing = true
        while (keepGoing) {
            // -1 is the decoder's end-of-structure signal; an index outside 0 to 6 is rejected.
            when (val i = c.decodeElementIndex(desc)) {
                -1 -> keepGoing = false
                0 -> { highWaterMs = c.decodeLongElement(desc, 0) }
                1 -> { serverTimeSec = c.decodeLongElement(desc, 1) }
                2 -> { anchorWallMs = c.decodeLongElement(desc, 2) }
                3 -> { anchorMonoMs = c.decodeLongElement(desc, 3) }
                4 -> { anchorBootId = c.decodeStringElement(desc, 4) }
                5 -> { uncertain = c.decodeStringElement(desc, 5) }
                // The value decoded so far is passed as the previous value, which the format can
                // use if the element appears more than once.
                6 -> { checks = c.decodeSerializableElement(desc, 6, ClockState.childSerializers[6] as KSerializer<List<TimeCheck>>, checks) }
                else -> throw SerializationException("Unexpected index $i")
            }
        }
        c.endStructure(desc)
        // Example: input holding only highWaterMs = 5 gives ClockState(5, 0, 0, 0, "", "",
        // emptyList()).
        return ClockState(highWaterMs, serverTimeSec, anchorWallMs, anchorMonoMs, anchorBootId, uncertain, checks ?: emptyList())
    }
    override fun serialize(encoder: Encoder, value: ClockState) {
        val desc = descriptor
        val c = encoder.beginStructure(desc)
        // Example: highWaterMs 0 is written only when the encoder's settings request defaults,
        // while 42 is always written.
        if (c.shouldEncodeElementDefault(desc, 0) || 
        value.highWaterMs != 0L) {
            c.encodeLongElement(desc, 0, value.highWaterMs)
        }
        if (c.shouldEncodeElementDefault(desc, 1) || 
        value.serverTimeSec != 0L) {
            c.encodeLongElement(desc, 1, value.serverTimeSec)
        }
        if (c.shouldEncodeElementDefault(desc, 2) || 
        value.anchorWallMs != 0L) {
            c.encodeLongElement(desc, 2, value.anchorWallMs)
        }
        if (c.shouldEncodeElementDefault(desc, 3) || 
        value.anchorMonoMs != 0L) {
            c.encodeLongElement(desc, 3, value.anchorMonoMs)
        }
        if (c.shouldEncodeElementDefault(desc, 4) || 
        value.anchorBootId != "") {
            c.encodeStringElement(desc, 4, value.anchorBootId)
        }
        if (c.shouldEncodeElementDefault(desc, 5) || 
        value.uncertain != "") {
            c.encodeStringElement(desc, 5, value.uncertain)
        }
        // List equality compares contents, so any empty list counts as the default and is skipped.
        if (c.shouldEncodeElementDefault(desc, 6) || 
        value.checks != emptyList<TimeCheck>()) {
            c.encodeSerializableElement(desc, 6, ClockState.childSerializers[6] as KSerializer<List<TimeCheck>>, value.checks)
        }
        c.endStructure(desc)
    }
}
