/*
 * Converts RpcOutboxItem values to and from kotlinx.serialization formats by hand. The descriptor
 * built in init fixes eight element names, their indices 0 to 7, and which elements may be absent.
 * Deserialize, serialize and childSerializers all rely on those same indices. Decoding gathers
 * each element into a local variable as the decoder reports it, then builds the item once the
 * structure ends. Encoding always writes the required strings and skips optional elements that are
 * still at their default.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.crm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class)
object RpcOutboxItemSerializer : GeneratedSerializer<RpcOutboxItem> {
    /**
     * Set once in init and read by every method, so adding or reordering an element means updating
     * all of them together.
     */
    override val descriptor: SerialDescriptor

    init {
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.lanmevia.support.data.RpcOutboxItem", this, 8)
        serialDescriptor.addElement("opId", false)
        serialDescriptor.addElement("method", false)
        serialDescriptor.addElement("url", false)
        // Elements 3, 6 and 7 are marked optional, so input may omit body, attempts or lastError.
        serialDescriptor.addElement("body", true)
        serialDescriptor.addElement("kind", false)
        serialDescriptor.addElement("createdAt", false)
        serialDescriptor.addElement("attempts", true)
        serialDescriptor.addElement("lastError", true)
        this.descriptor = serialDescriptor
    }

    /**
     * Holds one serializer per element in descriptor index order, so position 3 is the nullable
     * JsonElement for body and position 7 is the nullable String for lastError.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer(), String.serializer(), JsonElement.serializer().nullable, String.serializer(), String.serializer(), Int.serializer(), String.serializer().nullable)
    }


    override fun deserialize(decoder: Decoder): RpcOutboxItem {
        val local = this.descriptor
        val beginStructure = decoder.beginStructure(local)
        // Despite its name, done stays true while elements remain; the decoder returning -1
        // (finished) clears it and ends the loop.
        var done = true
        var opField: String? = null
        var methodField: String? = null
        var urlField: String? = null
        var bodyField: JsonElement? = null
        var kindField: String? = null
        var createdAtField: String? = null
        // Starts at the default, so input without attempts yields 0 instead of failing the way the
        // required strings do.
        var attemptsField = 0
        var lastErrorField: String? = null
        var bitMaskField = 0
        while (done) {
            // Elements may arrive in any order, because the returned index, not the position in
            // the input, picks the branch.
            val element = beginStructure.decodeElementIndex(local)
            when (element) {
                -1 -> {
                    done = false
                }
                0 -> {
                    opField = beginStructure.decodeStringElement(local, 0)
                    bitMaskField = bitMaskField or 1
                }
                1 -> {
                    methodField = beginStructure.decodeStringElement(local, 1)
                    bitMaskField = bitMaskField or 2
                }
                2 -> {
                    urlField = beginStructure.decodeStringElement(local, 2)
                    bitMaskField = bitMaskField or 4
                }
                3 -> {
                    // A JSON null and an absent body both leave bodyField null.
                    bodyField = beginStructure.decodeNullableSerializableElement(local, 3, JsonElement.serializer(), bodyField)
                    bitMaskField = bitMaskField or 8
                }
                4 -> {
                    kindField = beginStructure.decodeStringElement(local, 4)
                    bitMaskField = bitMaskField or 16
                }
                5 -> {
                    createdAtField = beginStructure.decodeStringElement(local, 5)
                    bitMaskField = bitMaskField or 32
                }
                6 -> {
                    attemptsField = beginStructure.decodeIntElement(local, 6)
                    bitMaskField = bitMaskField or 64
                }
                7 -> {
                    lastErrorField = beginStructure.decodeNullableSerializableElement(local, 7, String.serializer(), lastErrorField)
                    bitMaskField = bitMaskField or 128
                }
                else -> throw UnknownFieldException(element)
            }
        }
        beginStructure.endStructure(local)
        // The required fields have no fallback, so input without one fails with a
        // NullPointerException here.
        return RpcOutboxItem(opField!!, methodField!!, urlField!!, bodyField, kindField!!, createdAtField!!, attemptsField, lastErrorField)
    }

    /**
     * Writes elements 0, 1, 2, 4 and 5 every time, while 3, 6 and 7 follow the default-skipping
     * rule below.
     */
    override fun serialize(encoder: Encoder, value: RpcOutboxItem) {
        val local = this.descriptor
        val beginStructure = encoder.beginStructure(local)
        beginStructure.encodeStringElement(local, 0, value.opId)
        beginStructure.encodeStringElement(local, 1, value.method)
        beginStructure.encodeStringElement(local, 2, value.url)
        // Skipped when body is null unless the format is set to encode defaults, so a null body is
        // left out under the default Json settings.
        if (beginStructure.shouldEncodeElementDefault(local, 3) || value.body != null) {
            beginStructure.encodeNullableSerializableElement(local, 3, JsonElement.serializer(), value.body)
        }
        beginStructure.encodeStringElement(local, 4, value.kind)
        beginStructure.encodeStringElement(local, 5, value.createdAt)
        // Example: attempts 0 is omitted and attempts 3 is written as 3; decoding the omitted
        // value restores 0 through the initial attemptsField.
        if (beginStructure.shouldEncodeElementDefault(local, 6) || value.attempts != 0) {
            beginStructure.encodeIntElement(local, 6, value.attempts)
        }
        if (beginStructure.shouldEncodeElementDefault(local, 7) || value.lastError != null) {
            beginStructure.encodeNullableSerializableElement(local, 7, String.serializer(), value.lastError)
        }
        beginStructure.endStructure(local)
    }
}
