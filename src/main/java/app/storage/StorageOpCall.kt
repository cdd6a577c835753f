/*
 * Sends an admin storage operation payload to /admin/storage/op with the session's bearer token.
 * It returns the parsed JSON reply only when the server confirms the operation.
 */
package app.storage

import app.api.AuthResponses
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class StorageOpCall(
    private val gateway: YcStorageClient, private val payload: JsonObject
) {
    suspend fun run(scope: CoroutineScope): JsonObject {
        val bearer = gateway.userClient() ?: error("YcStorageGateway: нет id-токена — сессия не активна")
        val request = Request.Builder().apply {
            url("${gateway.baseUrl}/admin/storage/op")
            addHeader("Authorization", "Bearer $bearer")
            post(payload.toString().toRequestBody(YcStorageClient.MEDIA_TYPE))
        }.build()
        gateway.httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val map = runCatching { AuthResponses.json.parseToJsonElement(text).jsonObject }.getOrNull()
            // Success needs three things: a 2xx status, a body that parses as a JSON object, and
            // an ok field equal to true. A 200 reply whose ok is false or missing still throws.
            if (response.isSuccessful && map != null) {
                val okFlag = map["ok"]?.let { it.jsonPrimitive.booleanOrNull }
                if (okFlag == true) return map
            }
            // Prefers the reply's error field and otherwise falls back to the status, so a 500
            // with no error field reads as HTTP 500 twice in the final message.
            val msg = map?.get("error")?.let { it.jsonPrimitive.contentOrNull } ?: "HTTP ${response.code}"
            val op = payload["op"]?.let { it.jsonPrimitive.content }
            throw IOException("storage/op $op: HTTP ${response.code} — $msg")
        }
    }
}
