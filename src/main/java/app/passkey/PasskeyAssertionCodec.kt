/*
 * Builds the passkey login body and checks and unpacks the authenticator's credential JSON.
 * parseAssertion turns raw text into an object with an id and a response object. extractUserHandle
 * then reads response.userHandle and decodes it with the private base64url decoder. It returns the
 * decoded text only when SubjectValidator accepts it. Rejections are thrown as PasskeyException:
 * passkey_bad_response for malformed JSON and passkey_rejected for a bad user handle.
 */
package app.passkey

import app.passkey.PasskeyParser.jsonFormat
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream

object PasskeyAssertionCodec {
    /** JSON-тело с kind=passkey, challengeId и assertion. */
    fun buildAssertionJson(assertion: JsonObject, challengeId: String): String =
        buildJsonObject {
            put("kind", "passkey")
            put("challengeId", challengeId)
            put("assertion", assertion)
        }.toString()

    fun parseAssertion(json: String): JsonObject {
        // runCatching also catches the error from jsonObject, so valid JSON that is not an object,
        // such as an array, fails the same way as unparsable text.
        val root = runCatching { jsonFormat.parseToJsonElement(json).jsonObject }
            .getOrElse {
                throw PasskeyException(
                    "passkey_bad_response", "ответ аутентификатора не JSON"
                )
            }
        // id must be a JSON primitive whose text is not blank, and response must be an object; the
        // root is then returned unchanged.
        val hasStringId = (root["id"] as? JsonPrimitive)?.content?.isNotBlank() == true
        if (!hasStringId || root["response"] !is JsonObject) throw PasskeyException("passkey_bad_response", "ответ аутентификатора без id/response")
        return root
    }

    /** Достаёт userHandle из ответа: base64url без '=' → строка UTF-8, проверенная как sub. */
    fun extractUserHandle(credential: JsonObject): String {
        val response = credential["response"] as? JsonObject
        // Whitespace and trailing '=' padding are stripped, so padded and unpadded base64url both
        // reach the decoder; a missing response, a missing userHandle or a non-primitive value all
        // throw here.
        val userHandle = (response?.get("userHandle") as? JsonPrimitive)?.content?.trim()?.trimEnd('=')
            ?: throw PasskeyException("passkey_rejected", "ответ без userHandle")
        val raw = userHandle.decodeBase64UrlOrNull()
            ?: throw PasskeyException("passkey_rejected", "userHandle не base64url")
        // A null from the conversion and a string that SubjectValidator refuses both end in the
        // same passkey_rejected error.
        val sub = runCatching { raw.toString(Charsets.UTF_8) }.getOrNull()
        if (sub == null || !SubjectValidator.isValid(sub)) {
            throw PasskeyException("passkey_rejected", "userHandle не sub")
        }
        return sub
    }

    /** Декодирует base64url без паддинга; null при недопустимой длине или символе. */
    private fun String.decodeBase64UrlOrNull(): ByteArray? {
        // A remainder of one character holds only 6 bits, too few for a byte, so such lengths are
        // refused; remainders of 2 and 3 characters yield 1 and 2 bytes.
        if (length % 4 == 1) return null
        val stream = ByteArrayOutputStream(length * 3 / 4)
        var buffer = 0
        var bits = 0
        for (ch in this) {
            val value = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".indexOf(ch)
            if (value < 0) return null
            // Each character's index in the alphabet is its 6-bit value, buffer collects the bits,
            // and bits counts those not yet written. Example "TWE": T=19 sets bits to 6; W makes
            // buffer 1238 and bits 4, and writes 1238 shr 4 = 77; E makes buffer 79236 and bits 2,
            // and writes (79236 shr 2) and 0xff = 97. High bits shifted out of the Int do not
            // matter, because only the low 8 bits after the shift are written.
            buffer = buffer shl 6 or value
            val next = bits + 6
            if (next >= 8) {
                bits -= 2
                stream.write(buffer shr bits and 0xff)
            } else {
                bits = next
            }
        }
        return stream.toByteArray()
    }
}
