package app.ui2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Encoder

/** Кодирует значение, которое может быть null, через данный сериализатор. */
@OptIn(ExperimentalSerializationApi::class)
fun encodeOptional(encoder: Encoder, serializer: KSerializer<Any?>, value: Any?) {
    // A nullable serializer writes null itself. Only non-nullable serializers need null handled
    // separately.
    if (serializer.descriptor.isNullable) encoder.encodeSerializableValue(serializer, value)
    // Сериализатор не поддерживает null: null кодируется отдельно.
    else if (value == null) encoder.encodeNull()
    else {
        encoder.encodeNotNullMark()
        encoder.encodeSerializableValue(serializer, value)
    }
}
