/*
 * Converts FlyerMeta to and from any kotlinx.serialization format through a five-element
 * descriptor in which every element is an optional nullable string. deserialize reads elements in
 * whatever order the decoder yields them and keeps each in a local that stays null when its key is
 * absent. It then passes all five locals to the constructor by position. serialize writes an
 * element when it is non-null or when the format asks for defaults, so an element skipped as null
 * reads back as null. The descriptor indices, the decode branches, the encode calls and
 * childSerializers must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.crm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

// Hand-written counterpart of the plugin serializer; relies on the library's internal helpers.
@OptIn(InternalSerializationApi::class)
public object FlyerMetaSerializer : GeneratedSerializer<FlyerMeta> {
  /**
   * Elements take indices 0 to 4 in call order, and the 5 must equal that count; all are optional,
   * so any key may be missing.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.lanmevia.support.data.FlyerMeta", FlyerMetaSerializer, 5).apply {
          addElement("flyerId", isOptional = true)
          addElement("clientId", isOptional = true)
          addElement("clientName", isOptional = true)
          addElement("boundAt", isOptional = true)
          addElement("lang", isOptional = true)
      }

  /**
   * Opens the structure, loops until DECODE_DONE and closes it before building the result; if a
   * key repeats, its later value is stored.
   */
  override fun deserialize(decoder: Decoder): FlyerMeta {
    val descriptor = descriptor

    val composite = decoder.beginStructure(descriptor)
    // Bit mask of the elements present in the input
    var flag: Int = 0
    var flyerId: String? = null
    var clientId: String? = null
    var clientName: String? = null
    var boundAt: String? = null
    var lang: String? = null
    loop@ while (true) {
        val index = composite.decodeElementIndex(descriptor)
        when(index) {
       0 -> {
                // Each branch passes the value held so far as the previous value, and an explicit
                // null or an absent key both leave the field null.
                flyerId = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, flyerId)
                flag = flag or 0x1
       }
       1 -> {
                clientId = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, clientId)
                flag = flag or 0x2
       }
       2 -> {
                clientName = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, clientName)
                flag = flag or 0x4
       }
       3 -> {
                boundAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, boundAt)
                flag = flag or 0x8
       }
       4 -> {
                lang = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, lang)
                flag = flag or 0x10
       }
      // Any index other than 0 to 4 or DECODE_DONE throws UnknownFieldException carrying that
      // index.
      CompositeDecoder.DECODE_DONE -> break@loop
            else -> throw UnknownFieldException(index)
        }
      }
    composite.endStructure(descriptor)
    // The arguments are positional, so their order must match FlyerMeta's constructor parameters
    // and the descriptor indices.
    return FlyerMeta(flyerId, clientId, clientName, boundAt, lang)
  }

  override fun serialize(encoder: Encoder, value: FlyerMeta) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    // With defaults off, a null flyerId is left out; with defaults on, it is written as null.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.flyerId != null)
        composite.encodeNullableSerializableElement(descriptor, 0, StringSerializer,
        value.flyerId)
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.clientId != null)
        composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer,
        value.clientId)
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.clientName != null)
        composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer,
        value.clientName)
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.boundAt != null)
        composite.encodeNullableSerializableElement(descriptor, 3, StringSerializer,
        value.boundAt)
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.lang != null)
        composite.encodeNullableSerializableElement(descriptor, 4, StringSerializer,
        value.lang)
    composite.endStructure(descriptor)
  }

  /**
   * All five entries are nullable strings, matching the nullable reads and writes at indices 0 to
   * 4.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
  )

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
