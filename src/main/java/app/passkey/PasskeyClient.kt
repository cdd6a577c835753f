package app.passkey

import android.os.Build
import app.auth2.LazyClientHolder
import app.brand.BrandHolder
import app.ui.DateHeaders
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** HTTP-слой passkeys: базовый URL, заголовки, разбор ответов/ошибок. */
internal class PasskeyClient(
    val brand: BrandHolder,
) {
    val http: OkHttpClient = LazyClientHolder.provideHttpClient()
    /** UA с версией ОС. */
    val userAgent: String = runCatching { Build.VERSION.RELEASE }.getOrNull()
        ?.takeIf(String::isNotBlank)
        ?.let { "ExampleApp/1.0 (Android $it)" }
        ?: "ExampleApp/1.0 (Android)"
    /**
     * Trailing slashes are stripped before parsing, and toHttpUrl throws on a malformed brand URL,
     * which fails construction.
     */
    val baseUrl: HttpUrl = brand.baseUrl.trimEnd('/').toHttpUrl()
    val host: String = passkeyBrandHost(brand)
    val origin: String = "https://${passkeyBrandHost(brand)}"

    fun newRequestBuilder(url: HttpUrl, bearer: String?): Request.Builder {
        val builder = Request.Builder()
            .url(url)
            .header("Origin", origin)
            .header("User-Agent", userAgent)
            .header("Cache-Control", "no-store")
        // Authorization is added only when a bearer is given; with null the request goes out
        // without it.
        if (bearer != null) builder.header("Authorization", "Bearer $bearer")
        return builder
    }

    companion object {
        fun buildCredentialUrl(client: PasskeyClient, credentialId: String): HttpUrl.Builder {
            // Ids outside idPattern are rejected as not_found before any URL is built.
            if (!idPattern.matches(credentialId)) {
                throw PasskeyException("not_found", "credentialId вне алфавита")
            }
            // addPathSegments splits on '/', while addPathSegment encodes the id as a single
            // segment, escaping any '/'.
            return client.baseUrl
                .newBuilder()
                .addPathSegments("auth/passkey")
                .addPathSegment(credentialId)
        }

        fun buildRequest(
            client: PasskeyClient,
            credentialId: String,
            body: JsonObject,
            bearer: String?
        ): Request = client.newRequestBuilder(
            buildCredentialUrl(client, credentialId).build(),
            bearer
        )
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        fun execute(client: PasskeyClient, request: Request): JsonObject {
            // use closes the response on every path, including the throws below.
            client.http.newCall(request).execute().use { response ->
                val dateHeader = response.headers["Date"]
                // Date is checked before the status or body is looked at.
                DateHeaders.validate(dateHeader)
                // A missing body is treated as empty text.
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Retry-After counts only as whole seconds; an HTTP-date or other text becomes
                    // null.
                    val retryAfter = response.headers["Retry-After"]?.trim()?.toIntOrNull()
                    throw errorFromResponse(response.code, body, retryAfter)
                }
                // A blank successful body gives an empty object, not a parse error.
                if (body.isBlank()) return JsonObject(emptyMap())
                // Non-object JSON also ends here, because jsonObject throws on arrays and
                // primitives.
                return runCatching { jsonFormat.parseToJsonElement(body).jsonObject }
                    .getOrElse {
                        throw PasskeyException("passkey_bad_response", "ответ не JSON", response.code)
                    }
            }
        }
    }
}
