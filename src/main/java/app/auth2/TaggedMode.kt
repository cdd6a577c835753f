/*
 * Implements ApiClient by handing each request to apiRequest with itself as the client, using a
 * lazily built standard OkHttp client and lenient JSON.
 */
package app.auth2

import api.ApiClient
import app.auth.AuthRepository
import app.crm.HttpClientProvider
import app.crm.apiRequest
import app.crm.lenientJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient

/** Sends backend requests with the signed-in user's id token as the Bearer token. */
class TaggedMode(val repository: AuthRepository) : ApiClient {
    /**
     * Built on the first read of client, not when TaggedMode is constructed.
     */
    val httpClient: Lazy<OkHttpClient> = lazy { HttpClientProvider.Standard() }
    val client: OkHttpClient get() = httpClient.value
    override val json = lenientJson

    override suspend fun request(method: String, url: String, body: JsonElement?): JsonElement? =
        apiRequest(true, this, url, body, method)

    /**
     * Only top-level JSON null entries are removed, and nested objects are not filtered.
     */
    override fun sanitize(body: JsonObject): JsonObject = JsonObject(body.filterValues { it != JsonNull })
}
