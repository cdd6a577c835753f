/*
 * Maps the broker's session response onto HttpResponse and back using kotlinx.serialization's
 * internal descriptor API. Six optional, nullable elements (cloud, tenant, actor, owner,
 * credentials and expiresIn) are read by index in whatever order the decoder yields them. The
 * nested credentials object is delegated to SessionCredentialsSerializer. Any field missing from
 * the input stays null in the result, and on output a null field is left out unless the format
 * asks for defaults.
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
object SessionResponseSerializer : GeneratedSerializer<HttpResponse> {

	/**
	 * These six indices must stay in step with the when branches in deserialize, the checks in
	 * serialize and the order in childSerializers.
	 */
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.lanmevia.auth.aws.StorageSessionBroker.SessionResponse", this, 6).apply {
			addElement("cloud", isOptional = true)
			addElement("tenant", isOptional = true)
			addElement("actor", isOptional = true)
			addElement("owner", isOptional = true)
			addElement("credentials", isOptional = true)
			addElement("expiresIn", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): HttpResponse {
		val input = decoder.beginStructure(descriptor)
		// Every local starts null, so an absent element reaches the HttpResponse constructor as
		// null. Unlike SessionCredentialsSerializer, no defaults are filled in here.
		var cloud: String? = null
		var tenant: String? = null
		var actor: String? = null
		var owner: Boolean? = null
		var credentials: SessionCredentials? = null
		var expiresIn: Long? = null
		var more = true
		while (more) {
			// An index outside 0 to 5 throws UnknownFieldException.
			when (val index = input.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> more = false
				0 -> cloud = input.decodeNullableSerializableElement(
					descriptor, 0, String.serializer(), cloud
				)
				1 -> tenant = input.decodeNullableSerializableElement(
					descriptor, 1, String.serializer(), tenant
				)
				2 -> actor = input.decodeNullableSerializableElement(
					descriptor, 2, String.serializer(), actor
				)
				3 -> owner = input.decodeNullableSerializableElement(
					descriptor, 3, Boolean.serializer(), owner
				)
				// The nested object goes to SessionCredentialsSerializer, which turns its missing
				// strings into empty ones. An explicit null leaves credentials null.
				4 -> credentials = input.decodeNullableSerializableElement(
					descriptor, 4, SessionCredentialsSerializer, credentials
				)
				5 -> expiresIn = input.decodeNullableSerializableElement(
					descriptor, 5, Long.serializer(), expiresIn
				)
				else -> throw UnknownFieldException(index)
			}
		}
		input.endStructure(descriptor)
		// Values are passed by position, so this order must match the HttpResponse constructor
		// parameters.
		return HttpResponse(cloud, tenant, actor, owner, credentials, expiresIn)
	}

	override fun serialize(encoder: Encoder, value: HttpResponse) {
		val output = encoder.beginStructure(descriptor)
		// Each element is written only if it is non-null or the format requests defaults. For
		// example, a response with just tenant and expiresIn set produces two entries.
		if (output.shouldEncodeElementDefault(descriptor, 0) || value.cloud != null) {
			output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.cloud)
		}
		if (output.shouldEncodeElementDefault(descriptor, 1) || value.tenant != null) {
			output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.tenant)
		}
		if (output.shouldEncodeElementDefault(descriptor, 2) || value.actor != null) {
			output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.actor)
		}
		if (output.shouldEncodeElementDefault(descriptor, 3) || value.owner != null) {
			output.encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.owner)
		}
		// Credentials are written as a nested structure by the same serializer used to read them.
		if (output.shouldEncodeElementDefault(descriptor, 4) || value.credentials != null) {
			output.encodeNullableSerializableElement(
				descriptor, 4, SessionCredentialsSerializer, value.credentials
			)
		}
		if (output.shouldEncodeElementDefault(descriptor, 5) || value.expiresIn != null) {
			output.encodeNullableSerializableElement(descriptor, 5, Long.serializer(), value.expiresIn)
		}
		output.endStructure(descriptor)
	}

	/**
	 * These are listed in descriptor order, with credentials using SessionCredentialsSerializer
	 * made nullable.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(
			String.serializer().nullable,
			String.serializer().nullable,
			String.serializer().nullable,
			Boolean.serializer().nullable,
			SessionCredentialsSerializer.nullable,
			Long.serializer().nullable,
		)
	}

	override fun typeParametersSerializers(): Array<KSerializer<*>> {
		return emptyArray()
	}
}
