/*
 * Sends JSON POST requests to the brand's base URL and turns each reply into a JsonObject or an
 * AuthException. postRequestAsync parses the body text and runs the blocking companion postRequest
 * on the IO dispatcher. postRequest passes the Date header to ClockSkew, then parses the body on
 * success or hands the status and body to AuthResponses.parseError.
 */
package app.api

import app.auth2.LazyClientHolder
import app.brand.BrandHolder
import app.ui.ClockSkew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(private val brand: BrandHolder) {
    val http: OkHttpClient = LazyClientHolder.client

    /**
     * Trailing slashes are trimmed so that a base ending in "/" plus a path such as "/login" joins
     * with a single slash.
     */
    private val baseUrl = brand.baseUrl.trimEnd('/')

    /**
     * A body that is not a JSON object throws here, before any request is sent.
     */
    suspend fun postRequestAsync(path: String, body: String): JsonObject =
        withContext(Dispatchers.IO) {
            postRequest(this@ApiClient, path, AuthResponses.json.parseToJsonElement(body).jsonObject)
        }

    companion object {
        fun postRequest(client: ApiClient, path: String, body: JsonObject): JsonObject {
            val reqBuilder = Request.Builder()
              .url(client.baseUrl + path)
              .post(body.toString().toRequestBody("application/json".toMediaType()))

            client.http.newCall(reqBuilder.build()).execute().use { resp ->
                val date = resp.headers.get("Date")
                // This runs for every response, errors included, before the body is read; the
                // header may be null.
                ClockSkew.update(date)
                
                // A missing body becomes an empty string, which parseError treats as having no
                // code or message.
                val responseBody = resp.body?.string() ?: ""
                
                if (resp.isSuccessful) {
                    return runCatching {
                        AuthResponses.json.parseToJsonElement(responseBody).jsonObject
                    }.getOrElse {
                        throw AuthException(
                            code = "invalid_response",
                            message = "malformed JSON response body"
                        )
                    }
                }
                
                val retryAfter = resp.headers.get("Retry-After")
                if (retryAfter != null) {
                    retryAfter.trim().toLongOrNull()
                }
                
                // Every non-2xx status ends in a throw, and `use` closes the response either way.
                throw AuthResponses.parseError(resp.code, responseBody)
            }
        }
    }
}
