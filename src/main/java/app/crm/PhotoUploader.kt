/*
 * Uploads a byte array with a single HTTP PUT to the given URL, using the OkHttp client held by
 * the TaggedMode. A non-2xx response throws ApiException carrying the status code.
 */
package app.crm

import app.auth2.TaggedMode
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// PUT байтов по URL напрямую через OkHttp-клиент; не-2xx → ApiException
internal class PhotoUploader(
    private val client: TaggedMode,
    private val url: String,
    private val contentType: String,
    private val bytes: ByteArray,
) {
    suspend fun upload() {
        val request = Request.Builder()
            .url(url)
            .method("PUT", bytes.toRequestBody(contentType.toMediaType()))
            .build()
        // execute runs the call synchronously on the calling thread, and use closes the response
        // on both the success and the failure path.
        client.httpClient.value.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiException("${resp.code} ${resp.message}", resp.code)
        }
    }
}
