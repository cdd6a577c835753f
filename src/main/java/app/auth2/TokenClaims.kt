package app.auth2

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a claim from a JWT's payload. The signature is not verified; this only
 * extracts a claim from the token.
 */
object TokenClaims {

	val json = Json

	/** The payload's [claim] value, or null if the token isn't a readable JWT or the claim is absent. */
	fun readClaim(token: String, claim: String): String? {
		val claims = try {
			val payload = token.split('.').getOrNull(1) ?: return null
			// Convert base64url to the standard alphabet and pad to a multiple of 4, which the
			// basic decoder needs; e.g. 22 characters get two "=".
			var base64 = payload.replace('-', '+').replace('_', '/')
			val remainder = base64.length % 4
			if (remainder != 0) base64 += "=".repeat(4 - remainder)
			val bytes = Base64.getDecoder().decode(base64)
			json.parseToJsonElement(bytes.toString(Charsets.UTF_8)) as? JsonObject
		} catch (_: Throwable) {
			null
		}
		// Arrays and objects give null.
		return (claims?.get(claim) as? JsonPrimitive)?.content
	}
}
