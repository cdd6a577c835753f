/*
 * Converts SessionCredentials to and from any kotlinx.serialization format by hand, using the
 * library's internal descriptor and serializer classes, which the file-level suppression lets this
 * code reach. The descriptor lists four optional elements by index. Deserialize reads them in
 * whatever order the decoder yields them until it reports done. Serialize writes each element only
 * when it differs from its default or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.auth2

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

@OptIn(InternalSerializationApi::class)
object SessionCredentialsSerializer : GeneratedSerializer<SessionCredentials> {

	/**
	 * Indices 0 to 3 come from this element order and are matched in deserialize, in serialize and
	 * in childSerializers, so a reorder here must be made in all three places.
	 */
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lanmevia.auth.aws.StorageSessionBroker.SessionCredentials", this, 4).apply {
			addElement("accessKeyId", isOptional = true)
			addElement("secretAccessKey", isOptional = true)
			addElement("sessionToken", isOptional = true)
			addElement("expiration", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): SessionCredentials {
		val input = decoder.beginStructure(descriptor)
		var accessKeyId: String? = null
		var secretAccessKey: String? = null
		var sessionToken: String? = null
		var expiration: String? = null
		var more = true
		while (more) {
			// Any index outside 0 to 3 throws UnknownFieldException instead of being skipped.
			when (val index = input.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> more = false
				0 -> accessKeyId = input.decodeStringElement(descriptor, 0)
				1 -> secretAccessKey = input.decodeStringElement(descriptor, 1)
				2 -> sessionToken = input.decodeStringElement(descriptor, 2)
				// Expiration alone is decoded as nullable, so an explicit null in the input is
				// accepted and kept.
				3 -> expiration = input.decodeNullableSerializableElement(
					descriptor, 3, String.serializer(), expiration
				)
				else -> throw UnknownFieldException(index)
			}
		}
		input.endStructure(descriptor)
		// Missing string fields become empty strings, matching the data class defaults. For
		// example, input holding only sessionToken yields an empty key id and an empty secret.
		return SessionCredentials(
			accessKeyId.orEmpty(),
			secretAccessKey.orEmpty(),
			sessionToken.orEmpty(),
			expiration
		)
	}

	override fun serialize(encoder: Encoder, value: SessionCredentials) {
		val output = encoder.beginStructure(descriptor)
		// An empty string equals the default, so it is left out unless the format requires
		// defaults. Reading it back still gives the same empty value.
		if (output.shouldEncodeElementDefault(descriptor, 0) || value.accessKeyId != "") {
			output.encodeStringElement(descriptor, 0, value.accessKeyId)
		}
		if (output.shouldEncodeElementDefault(descriptor, 1) || value.secretAccessKey != "") {
			output.encodeStringElement(descriptor, 1, value.secretAccessKey)
		}
		if (output.shouldEncodeElementDefault(descriptor, 2) || value.sessionToken != "") {
			output.encodeStringElement(descriptor, 2, value.sessionToken)
		}
		// A null expiration is its default and is skipped on the same rule.
		if (output.shouldEncodeElementDefault(descriptor, 3) || value.expiration != null) {
			output.encodeNullableSerializableElement(
				descriptor, 3, String.serializer(), value.expiration
			)
		}
		output.endStructure(descriptor)
	}

	/**
	 * Child serializers follow descriptor order, and only expiration is nullable.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer().nullable)
	}

	override fun typeParametersSerializers(): Array<KSerializer<*>> {
		return emptyArray()
	}
}
