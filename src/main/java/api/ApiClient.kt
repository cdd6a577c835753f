package api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** An authenticated JSON client of the app's backend. */
interface ApiClient {
    val json: Json

    /** The parsed response body, or null when there is none. */
    suspend fun request(method: String, url: String, body: JsonElement? = null): JsonElement?

    /** The body as it is sent: fields holding null are left out. */
    fun sanitize(body: JsonObject): JsonObject
}
