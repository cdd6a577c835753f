/*
 * Converts FlyerEvent to and from any kotlinx.serialization format as five optional, nullable
 * string fields: ts, type, role, app and lang, at fixed element indices 0 to 4. The descriptor,
 * the childSerializers array, the when branches in deserialize and the if blocks in serialize must
 * all use the same index for each field. Reordering one of them without the others would put
 * values into the wrong properties. The file-level suppression lets the file reference the
 * library's internal serializer types directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.crm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
public object FlyerEventSerializer : GeneratedSerializer<FlyerEvent> {
  /**
   * Every element is marked optional, so a decoder accepts input that leaves any of them out
   * instead of reporting a missing field.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.lanmevia.support.data.FlyerEvent", this, 5).apply {
    addElement("ts", true)
    addElement("type", true)
    addElement("role", true)
    addElement("app", true)
    addElement("lang", true)
  }

  /**
   * Positions in this array match the descriptor indices, and every field uses the nullable string
   * serializer.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable,
      StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable,
      StringSerializer.nullable)

  override fun deserialize(decoder: Decoder): FlyerEvent {
    val dec = decoder.beginStructure(descriptor)
    var ts: String? = null
    var type: String? = null
    var role: String? = null
    var app: String? = null
    var lang: String? = null
    var flag = true
    // bit mask of the elements that were present in the input
    var index = 0
    // Elements are read in whatever order the format delivers them until decodeElementIndex
    // returns -1, and any index outside 0..4 throws UnknownFieldException.
    while (flag) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        -1 -> flag = false
        0 -> {
          // If a key appears twice, the later string replaces the earlier one.
          ts = dec.decodeNullableSerializableElement(descriptor, 0, StringSerializer, ts)
          // For input holding only ts and lang, index ends as 1 or 0x10 = 17, and type, role and
          // app stay null.
          index = index or 1
        }
        1 -> {
          type = dec.decodeNullableSerializableElement(descriptor, 1, StringSerializer, type)
          index = index or 2
        }
        2 -> {
          role = dec.decodeNullableSerializableElement(descriptor, 2, StringSerializer, role)
          index = index or 4
        }
        3 -> {
          app = dec.decodeNullableSerializableElement(descriptor, 3, StringSerializer, app)
          index = index or 8
        }
        4 -> {
          lang = dec.decodeNullableSerializableElement(descriptor, 4, StringSerializer, lang)
          index = index or 0x10
        }
        else -> throw UnknownFieldException(i)
      }
    }
    // The structure is closed only after the loop has consumed every element, so the decoder can
    // finish the object.
    dec.endStructure(descriptor)
    // A field missing from the input stays null, its default.
    return FlyerEvent(ts = ts, type = type, role = role, app = app,
        lang = lang)
  }

  override fun serialize(encoder: Encoder, `value`: FlyerEvent) {
    val enc = encoder.beginStructure(descriptor)
    // A null field is written only when the format asks for defaults to be encoded, while a
    // non-null field is always written.
    if (enc.shouldEncodeElementDefault(descriptor, 0) || `value`.ts != null) {
      enc.encodeNullableSerializableElement(descriptor, 0, StringSerializer, `value`.ts)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 1) || `value`.type != null) {
      enc.encodeNullableSerializableElement(descriptor, 1, StringSerializer, `value`.type)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 2) || `value`.role != null) {
      enc.encodeNullableSerializableElement(descriptor, 2, StringSerializer, `value`.role)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 3) || `value`.app != null) {
      enc.encodeNullableSerializableElement(descriptor, 3, StringSerializer, `value`.app)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 4) || `value`.lang != null) {
      enc.encodeNullableSerializableElement(descriptor, 4, StringSerializer, `value`.lang)
    }
    enc.endStructure(descriptor)
  }

  /**
   * FlyerEvent takes no type arguments, so there are no parameter serializers to return.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
