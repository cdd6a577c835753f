/*
 * Performs one blocking JSON HTTP call on the IO dispatcher, using the client, serializer and
 * token repository held by the TaggedMode. On success it returns the parsed body or null. On
 * failure it throws ApiException with the server's error text or the status line.
 */
package app.crm

import app.auth2.TaggedMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Sends a JSON request and returns the parsed response body, or null when there is none. */
internal suspend fun apiRequest(
    authRequired: Boolean,
    api: TaggedMode,
    url: String,
    body: JsonElement?,
    method: String,
): JsonElement? = withContext(Dispatchers.IO) {
    // The false argument is passed to fetchIdToken as is; a null token with auth required fails
    // before any network call.
    val token = if (authRequired) api.repository.fetchIdToken(false) else null
    if (authRequired && token == null) throw ApiException("Auth required", 401)
    val builder = Request.Builder()
    builder.url(url)
    builder.header("Content-Type", "application/json")
    if (token != null) builder.header("Authorization", "Bearer $token")
    val requestBody = body?.let {
        api.json.encodeToString(JsonElement.serializer(), it).toRequestBody("application/json".toMediaType())
    }
    // POST and PUT need a body; an empty one is sent when none is given
    when (method) {
        "GET" -> builder.get()
        "PUT" -> builder.put(requestBody ?: ByteArray(0).toRequestBody())
        "POST" -> builder.post(requestBody ?: ByteArray(0).toRequestBody())
        "DELETE" -> builder.delete(requestBody)
        else -> throw IllegalArgumentException("method $method")
    }
    // execute blocks, which is why the IO dispatcher is used; use closes the response even when
    // parsing throws.
    api.client.newCall(builder.build()).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        if (response.isSuccessful) {
            // A 204 or whitespace-only body returns null instead of failing to parse.
            if (response.code == 204 || raw.isBlank()) null else api.json.parseToJsonElement(raw)
        } else {
            // A non-JSON or non-object body or a missing "error" field falls back to e.g. "500
            // Internal Server Error".
            val err = runCatching { api.json.parseToJsonElement(raw).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
            throw ApiException(err ?: "${response.code} ${response.message}", response.code)
        }
    }
}
