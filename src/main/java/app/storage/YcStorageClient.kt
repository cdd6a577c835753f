/*
 * Sends storage operations for one brand to a backend as JSON objects. Each operation carries
 * owner and actor ids, fetched on every call. load and put build a payload that names the op,
 * bucket and key. op then adds the ids and runs a StorageOpCall on the IO dispatcher, giving it
 * this client. load returns the reply's body field as text. It returns null when that field is
 * missing or JSON null.
 */
package app.storage

import app.auth2.LazyClientHolder
import app.brand.BrandHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/** Storage of a YC brand, through its backend's /admin/storage/op with the user's id token. */
class YcStorageClient(
    brand: BrandHolder,
    private val idToken: suspend () -> String?,
    private val ownerId: suspend () -> String,
    private val subject: suspend () -> String,
) : StorageClient {
    val baseUrl = brand.baseUrl.trimEnd('/')
    val httpClient: OkHttpClient = LazyClientHolder.client

    suspend fun userClient(): String? = idToken()

    override suspend fun load(brandName: String, key: String): String? =
        op(buildJsonObject { put("op", "get"); put("bucket", brandName); put("key", key) })["body"]
            ?.jsonPrimitive?.contentOrNull

    override suspend fun put(brandName: String, key: String, body: String, contentType: String) {
        op(buildJsonObject {
            put("op", "put"); put("bucket", brandName); put("key", key)
            put("body", body); put("contentType", contentType)
        })
    }

    private suspend fun op(payload: JsonObject): JsonObject {
        // Map plus map lets the right-hand side win, so owner and actor replace any keys of the
        // same name in payload.
        val request = JsonObject(payload + buildJsonObject { put("owner", ownerId()); put("actor", subject()) })
        return withContext(Dispatchers.IO) { StorageOpCall(this@YcStorageClient, request).run(this) }
    }

    companion object {
        val MEDIA_TYPE = "application/json".toMediaType()
    }
}
