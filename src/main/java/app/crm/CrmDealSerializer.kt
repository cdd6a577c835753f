/*
 * Converts CrmDeal to and from any kotlinx.serialization format through a 21-element descriptor,
 * and its positions tie together the decode branches, the encode calls and the childSerializers
 * array. deserialize reads elements in whatever order the decoder reports them and keeps each one
 * in a local. It records in a bit mask which elements arrived and builds the object once the
 * structure ends. serialize writes elements 0 to 20 in order and skips those equal to their
 * default. Adding or moving a field means changing the descriptor, both methods, childSerializers
 * and the constructor call together, at the same index.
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
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

// Hand-written counterpart of the plugin serializer; relies on the library's internal helpers.
@OptIn(InternalSerializationApi::class)
public object CrmDealSerializer : GeneratedSerializer<CrmDeal> {
  /**
   * Each addElement call takes the next index, so id is 0 and deletedAt is 20, and the 21 passed
   * in must equal the number of calls. Marking every element optional lets the input leave out any
   * key. The descriptor takes each element's own descriptor from this object's childSerializers,
   * so that array must follow the same order.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.lanmevia.support.data.CrmDeal", CrmDealSerializer, 21).apply {
          addElement("id", isOptional = true)
          addElement("clientId", isOptional = true)
          addElement("clientName", isOptional = true)
          addElement("title", isOptional = true)
          addElement("stage", isOptional = true)
          addElement("amount", isOptional = true)
          addElement("currency", isOptional = true)
          addElement("probability", isOptional = true)
          addElement("expectedCloseAt", isOptional = true)
          addElement("services", isOptional = true)
          addElement("brand", isOptional = true)
          addElement("lostReason", isOptional = true)
          addElement("notes", isOptional = true)
          addElement("history", isOptional = true)
          addElement("ownerSub", isOptional = true)
          addElement("ownerEmail", isOptional = true)
          addElement("createdAt", isOptional = true)
          addElement("updatedAt", isOptional = true)
          addElement("wonAt", isOptional = true)
          addElement("lostAt", isOptional = true)
          addElement("deletedAt", isOptional = true)
      }

  /**
   * Elements arrive in whatever order the format yields them. Each read sets bit (1 shl index) in
   * flag. For example, input holding only id and stage gives flag = 0x1 or 0x10 = 0x11. Fields
   * never read stay null or 0 here and are handed to the constructor as its defaults.
   */
  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): CrmDeal {
    val descriptor = descriptor

    // Every element read below goes through composite, and endStructure after the loop closes it
    // with the same descriptor.
    val composite = decoder.beginStructure(descriptor)
    // Each local starts null and stays null if its key never arrives; the return replaces null
    // with "" or "NEW" for dealId, clientId, title and stage only.
    var dealId: String? = null
    var clientId: String? = null
    var clientName: String? = null
    var title: String? = null
    var stage: String? = null
    var amount: Double? = null
    var currency: String? = null
    // Bit mask of the elements present in the input
    var flag: Int = 0
    // An Int cannot hold null, so 0 here is only a placeholder. The return checks bit 0x80 of
    // flag, not this value, to tell an absent probability from an explicit 0.
    var probability: Int = 0
    var expectedCloseAt: String? = null
    var services: List<*>? = null
    var brand: String? = null
    var lostReason: String? = null
    var notes: String? = null
    var history: List<*>? = null
    var ownerSub: String? = null
    var ownerEmail: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    var wonAt: String? = null
    var lostAt: String? = null
    var deletedAt: String? = null
    // Runs until the decoder reports DECODE_DONE; if a key repeats, its branch runs again and the
    // later read is the one stored.
    loop@ while (true) {
        val index = composite.decodeElementIndex(descriptor)
        when(index) {
       0 -> {
                // Read as a non-null String; the "" fallback in the return applies only when the
                // key is absent from the input.
                dealId = composite.decodeStringElement(descriptor, index)
                flag = flag or 0x1
       }
       1 -> {
                clientId = composite.decodeStringElement(descriptor, index)
                flag = flag or 0x2
       }
       2 -> {
                // Nullable elements go through decodeNullableSerializableElement with the value
                // held so far as the previous value, so an explicit null and an absent key both
                // leave clientName null.
                clientName = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, clientName)
                flag = flag or 0x4
       }
       3 -> {
                title = composite.decodeStringElement(descriptor, index)
                flag = flag or 0x8
       }
       4 -> {
                stage = composite.decodeStringElement(descriptor, index)
                flag = flag or 0x10
       }
       5 -> {
                amount = composite.decodeNullableSerializableElement(descriptor, index,
                    DoubleSerializer, amount)
                flag = flag or 0x20
       }
       6 -> {
                currency = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, currency)
                flag = flag or 0x40
       }
       7 -> {
                // Reading the element also sets 0x80, so a decoded 0 survives into the object
                // instead of being replaced by 50.
                val decodedProbability = composite.decodeIntElement(descriptor, index)
                flag = flag or 0x80
                probability = decodedProbability
       }
       8 -> {
                expectedCloseAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, expectedCloseAt)
                flag = flag or 0x100
       }
       9 -> {
                // Uses entry 9 of CrmDeal.serializers, the same entry that serialize and
                // childSerializers use for this position. The result is typed only as List<*>?
                // here and is cast unchecked to List<String>? when the object is built.
                services = composite.decodeNullableSerializableElement(descriptor, index,
                    CrmDeal.serializers[9], services) as List<*>?
                flag = flag or 0x200
       }
       10 -> {
                brand = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, brand)
                flag = flag or 0x400
       }
       11 -> {
                lostReason = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, lostReason)
                flag = flag or 0x800
       }
       12 -> {
                notes = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, notes)
                flag = flag or 0x1000
       }
       13 -> {
                // Same pattern as services with entry 13; the return casts the list to
                // List<DealHistoryEntry>?.
                history = composite.decodeNullableSerializableElement(descriptor, index,
                    CrmDeal.serializers[13], history) as List<*>?
                flag = flag or 0x2000
       }
       14 -> {
                ownerSub = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, ownerSub)
                flag = flag or 0x4000
       }
       15 -> {
                ownerEmail = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, ownerEmail)
                flag = flag or 0x8000
       }
       16 -> {
                createdAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, createdAt)
                flag = flag or 0x10000
       }
       17 -> {
                updatedAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, updatedAt)
                flag = flag or 0x20000
       }
       18 -> {
                wonAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, wonAt)
                flag = flag or 0x40000
       }
       19 -> {
                lostAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, lostAt)
                flag = flag or 0x80000
       }
       20 -> {
                deletedAt = composite.decodeNullableSerializableElement(descriptor, index,
                    StringSerializer, deletedAt)
                flag = flag or 0x100000
       }
      // Any index other than 0 to 20 or DECODE_DONE throws UnknownFieldException carrying that
      // index.
      CompositeDecoder.DECODE_DONE -> break@loop
            else -> throw UnknownFieldException(index)
        }
      }
    // Must run after DECODE_DONE and with the same descriptor that beginStructure received.
    composite.endStructure(descriptor)
    // The fields follow in descriptor order; one never read takes CrmDeal's default.
    return CrmDeal(
      dealId ?: "",
      clientId ?: "",
      clientName,
      title ?: "",
      stage ?: "NEW",
      amount,
      currency,
      if (flag and 0x80 != 0) probability else 50,
      expectedCloseAt,
      services as List<String>?,
      brand,
      lostReason,
      notes,
      history as List<DealHistoryEntry>?,
      ownerSub,
      ownerEmail,
      createdAt,
      updatedAt,
      wonAt,
      lostAt,
      deletedAt,
    )
  }

  /**
   * A field is written only if it differs from the literal here or the format asks for defaults.
   * The literals are "" for id, clientId and title, "NEW" for stage, 50 for probability and null
   * elsewhere. An omitted field comes back as the same literal in deserialize, so these literals
   * must equal CrmDeal's defaults. For example, probability 50 is skipped but 0 is written.
   */
  override fun serialize(encoder: Encoder, value: CrmDeal) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    // shouldEncodeElementDefault is asked for every element before its value is compared; for id,
    // "D1" is written, while "" is left out when defaults are off.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != "") composite.encodeStringElement(descriptor,
        0, value.id)
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.clientId != "") composite.encodeStringElement(descriptor,
        1, value.clientId)
    // Nullable fields are compared only with null, so an empty clientName string is still written.
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.clientName != null)
        composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer,
        value.clientName)
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.title != "") composite.encodeStringElement(descriptor,
        3, value.title)
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.stage != "NEW") composite.encodeStringElement(descriptor,
        4, value.stage)
    if (composite.shouldEncodeElementDefault(descriptor, 5) || value.amount != null)
        composite.encodeNullableSerializableElement(descriptor, 5, DoubleSerializer,
        value.amount)
    if (composite.shouldEncodeElementDefault(descriptor, 6) || value.currency != null)
        composite.encodeNullableSerializableElement(descriptor, 6, StringSerializer,
        value.currency)
    if (composite.shouldEncodeElementDefault(descriptor, 7) || value.probability != 50)
        composite.encodeIntElement(descriptor, 7, value.probability)
    if (composite.shouldEncodeElementDefault(descriptor, 8) || value.expectedCloseAt != null)
        composite.encodeNullableSerializableElement(descriptor, 8, StringSerializer,
        value.expectedCloseAt)
    // Only null counts as the default here, so an empty services list is written, and it is
    // encoded with the same entry 9 that deserialize reads with.
    if (composite.shouldEncodeElementDefault(descriptor, 9) || value.services != null)
        composite.encodeNullableSerializableElement(descriptor, 9, CrmDeal.serializers[9],
        value.services)
    if (composite.shouldEncodeElementDefault(descriptor, 10) || value.brand != null)
        composite.encodeNullableSerializableElement(descriptor, 10, StringSerializer,
        value.brand)
    if (composite.shouldEncodeElementDefault(descriptor, 11) || value.lostReason != null)
        composite.encodeNullableSerializableElement(descriptor, 11, StringSerializer,
        value.lostReason)
    if (composite.shouldEncodeElementDefault(descriptor, 12) || value.notes != null)
        composite.encodeNullableSerializableElement(descriptor, 12, StringSerializer,
        value.notes)
    if (composite.shouldEncodeElementDefault(descriptor, 13) || value.history != null)
        composite.encodeNullableSerializableElement(descriptor, 13, CrmDeal.serializers[13],
        value.history)
    if (composite.shouldEncodeElementDefault(descriptor, 14) || value.ownerSub != null)
        composite.encodeNullableSerializableElement(descriptor, 14, StringSerializer,
        value.ownerSub)
    if (composite.shouldEncodeElementDefault(descriptor, 15) || value.ownerEmail != null)
        composite.encodeNullableSerializableElement(descriptor, 15, StringSerializer,
        value.ownerEmail)
    if (composite.shouldEncodeElementDefault(descriptor, 16) || value.createdAt != null)
        composite.encodeNullableSerializableElement(descriptor, 16, StringSerializer,
        value.createdAt)
    if (composite.shouldEncodeElementDefault(descriptor, 17) || value.updatedAt != null)
        composite.encodeNullableSerializableElement(descriptor, 17, StringSerializer,
        value.updatedAt)
    if (composite.shouldEncodeElementDefault(descriptor, 18) || value.wonAt != null)
        composite.encodeNullableSerializableElement(descriptor, 18, StringSerializer,
        value.wonAt)
    if (composite.shouldEncodeElementDefault(descriptor, 19) || value.lostAt != null)
        composite.encodeNullableSerializableElement(descriptor, 19, StringSerializer,
        value.lostAt)
    if (composite.shouldEncodeElementDefault(descriptor, 20) || value.deletedAt != null)
        composite.encodeNullableSerializableElement(descriptor, 20, StringSerializer,
        value.deletedAt)
    // Elements have gone out in index order 0 to 20 by this point; this closes the structure
    // opened above.
    composite.endStructure(descriptor)
  }

  /**
   * Positions must match the descriptor indices. Entries 0, 1, 3, 4 and 7 are non-nullable,
   * matching the decodeStringElement and decodeIntElement reads. Every other entry is wrapped in
   * nullable, matching the nullable reads and writes at those indices.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    StringSerializer,
    StringSerializer,
    StringSerializer.nullable,
    StringSerializer,
    StringSerializer,
    DoubleSerializer.nullable,
    StringSerializer.nullable,
    IntSerializer,
    StringSerializer.nullable,
    CrmDeal.serializers[9].nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    CrmDeal.serializers[13].nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
    StringSerializer.nullable,
  )

  /**
   * No type-parameter serializers are involved, so this returns an empty array.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
