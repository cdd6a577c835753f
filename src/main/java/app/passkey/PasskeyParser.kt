/*
 * Shared JSON helpers for the passkey API: a lenient Json instance set up by
 * BrandMapper.jsonConfig, the JSON media type, and parsers that turn server responses into
 * PasskeyInfo, PasskeyOptions or PasskeyException. Credential lookups fall back to null, defaults
 * or false when fields are missing or mistyped, while challenge parsing throws
 * passkey_bad_response instead.
 */
package app.passkey

import app.brand.BrandHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType

object PasskeyParser {
    @JvmField
    val jsonFormat = Json { BrandMapper.jsonConfig(this) }
    @JvmField
    val jsonMediaType = "application/json".toMediaType()
    /**
     * Matches 16 to 1400 letters, digits, underscores and hyphens, anchored at both ends.
     */
    val idPattern = Regex("^[A-Za-z0-9_-]{16,1400}$")

    /**
     * If the brand URL can't be parsed as an HTTP URL, the fallback is "admin." plus the brand
     * id.
     */
    fun hostFor(brand: BrandHolder): String =
        runCatching { brand.baseUrl.toHttpUrl().host }.getOrElse { "admin.${brand.id}" }

    fun errorFromResponse(status: Int, raw: String): PasskeyException {
        val obj = runCatching { jsonFormat.parseToJsonElement(raw).jsonObject }.getOrNull()
        // The code is chosen in order: a non-blank code field, then an error field of 2 to 64
        // lowercase letters or underscores, then a status fallback. For example, status 500 with a
        // non-JSON body gives http_500, and status 429 gives too_many_requests.
        val code = (obj?.get("code") as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            ?: (obj?.get("error") as? JsonPrimitive)?.contentOrNull?.trim()
                ?.takeIf { it.matches(Regex("^[a-z_]{2,64}$")) }
            ?: if (status == 429) "too_many_requests" else "http_$status"
        return PasskeyException(code, "HTTP $status $code", status)
    }

    @JvmStatic
    fun parseCredential(obj: JsonObject): PasskeyInfo? {
        // A credential without a non-blank id is skipped by returning null, and its other fields
        // fall back to defaults.
        val id = readString(obj, "id") ?: return null
        return PasskeyInfo(
            id = id,
            name = readString(obj, "name") ?: "Passkey",
            rpId = readString(obj, "rpId") ?: "",
            authenticator = readString(obj, "authenticator"),
            createdAt = (obj["createdAt"] as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L,
            lastUsedAt = (obj["lastUsedAt"] as? JsonPrimitive)?.content?.toLongOrNull()?.takeIf { it > 0 },
            createdFrom = readString(obj, "createdFrom"),
            backupEligible = readBoolean(obj, "backupEligible"),
            backupState = readBoolean(obj, "backupState"),
            revoked = readBoolean(obj, "revoked"),
        )
    }

    /**
     * Blank values and JSON null read as null, so the callers' ?: defaults also cover empty
     * strings.
     */
    fun readString(obj: JsonObject, key: String): String? =
        (obj[key] as? JsonPrimitive)?.contentOrNull?.takeIf { !it.isBlank() }?.toString()

    /**
     * Only the exact strings true and false parse, so anything else, including a missing key,
     * reads as false.
     */
    fun readBoolean(obj: JsonObject, key: String): Boolean =
        (obj[key] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false

    @JvmStatic
    fun parseChallenge(obj: JsonObject): PasskeyOptions {
        val challengeId = readString(obj, "challengeId")
            ?: throw PasskeyException("passkey_bad_response", "options без challengeId")
        val rawPublicKey = obj["publicKey"] as? JsonObject
            ?: throw PasskeyException("passkey_bad_response", "options без publicKey")
        val challenge = (rawPublicKey["challenge"] as? JsonPrimitive)?.content
            ?: throw PasskeyException("passkey_bad_response", "options без challenge")
        // A challenge made only of whitespace is rejected the same way as a missing one.
        if (challenge.isBlank()) throw PasskeyException("passkey_bad_response", "options без challenge")
        val allow = rawPublicKey["allowCredentials"] as? JsonArray
        // An empty allowCredentials list is dropped from the options.
        val publicKey = if (allow != null && allow.isEmpty()) {
            JsonObject(rawPublicKey.toMutableMap().also { it.remove("allowCredentials") })
        } else {
            rawPublicKey
        }
        return PasskeyOptions(
            challengeId = challengeId,
            publicKeyJson = publicKey.toString(),
            expiresAt = (obj["expiresAt"] as? JsonPrimitive)?.content?.toLongOrNull(),
        )
    }
}
