/*
 * Sends passkey HTTP calls to the brand's server and turns the replies into JSON. Each suspending
 * operation wraps its arguments in a request-body object and runs it through call. call casts that
 * object to a suspend lambda and runs it inside coroutineScope. record calls
 * CredentialDeleter.delete directly instead. newRequestBuilder sets the shared Origin, User-Agent
 * and no-store headers plus an optional bearer token. The companion helpers build credential and
 * path URLs and JSON POSTs. execute sends a request, feeds the Date header to ClockSkew and maps
 * failures to exceptions.
 */
package app.passkey

import android.os.Build
import app.auth2.AuthChallenge
import app.auth2.LazyClientHolder
import app.brand.BrandHolder
import app.passkey.PasskeyParser.errorFromResponse
import app.passkey.PasskeyParser.idPattern
import app.passkey.PasskeyParser.jsonFormat
import app.passkey.PasskeyParser.jsonMediaType
import app.ui.ClockSkew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** HTTP-слой passkeys: базовый URL, заголовки, разбор ответов/ошибок. */
class PasskeyClient(
    val brand: BrandHolder,
) {
    val http: OkHttpClient = LazyClientHolder.client
    /** UA с версией ОС. */
    val userAgent: String = runCatching { Build.VERSION.RELEASE }.getOrNull()
        ?.takeIf(String::isNotBlank)
        ?.let { "ExampleApp/1.0 (Android $it)" }
        ?: "ExampleApp/1.0 (Android)"
    /**
     * Trailing slashes are trimmed before parsing; toHttpUrl throws IllegalArgumentException for a
     * malformed brand URL, so a bad URL fails when the client is constructed.
     */
    val baseUrl: HttpUrl = brand.baseUrl.trimEnd('/').toHttpUrl()
    val host: String = PasskeyParser.hostFor(brand)
    /**
     * Always https, built from the same hostFor result as host, and sent as the Origin header on
     * each request from newRequestBuilder.
     */
    val origin: String = "https://${PasskeyParser.hostFor(brand)}"

    fun newRequestBuilder(url: HttpUrl, bearer: String?): Request.Builder {
        val builder = Request.Builder()
            .url(url)
            .header("Origin", origin)
            .header("User-Agent", userAgent)
            .header("Cache-Control", "no-store")
        // header replaces any earlier value, so each name appears once; a null bearer leaves the
        // request without Authorization.
        if (bearer != null) builder.header("Authorization", "Bearer $bearer")
        return builder
    }

    suspend fun startRequest(bearer: String): PasskeyOptions = call(RegisterOptionsFetcher(this, bearer, null))

    suspend fun complete(bearer: String, challengeId: String, credential: JsonObject, name: String?, lang: String?): PasskeyInfo? =
        call(RegisterVerifier(this, bearer, challengeId, credential, name, lang, null))

    /**
     * Unlike the other operations, record does not suspend: it runs CredentialDeleter.delete on
     * the calling thread and returns its nullable Int as is.
     */
    fun record(credentialId: String, bearer: String, force: Boolean): Int? =
        CredentialDeleter(this, credentialId, bearer, force).delete()

    suspend fun update(credentialId: String, bearer: String, name: String): String =
        call(PasskeyNameUpdater(this, credentialId, bearer, name, null))

    suspend fun fetchAccount(bearer: String): PasskeyList = call(PasskeyListFetcher(this, bearer, null))

    suspend fun loginOptions(): PasskeyOptions = call(LoginOptionsFetcher(this, null))

    suspend fun loginVerify(challengeId: String, assertion: JsonObject): AuthChallenge =
        call(PasskeyLoginVerifier(this, challengeId, assertion, null))

    /** Runs one of the Java request bodies (suspend lambdas) in the caller's context. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> call(body: Any): T = coroutineScope(body as suspend CoroutineScope.() -> T)

    companion object {
        @JvmStatic
        fun buildCredentialUrl(client: PasskeyClient, credentialId: String): HttpUrl.Builder {
            if (!idPattern.matches(credentialId)) {
                throw PasskeyException("not_found", "credentialId вне алфавита")
            }
            return client.baseUrl
                .newBuilder()
                .addPathSegments("auth/passkey")
                .addPathSegment(credentialId)
        }

        // Sends the body as JSON text in a POST to the credential URL, so the idPattern check from
        // buildCredentialUrl applies here too.
        fun buildRequest(
            client: PasskeyClient,
            credentialId: String,
            body: JsonObject,
            bearer: String?
        ): Request = client.newRequestBuilder(
            buildCredentialUrl(client, credentialId).build(),
            bearer
        )
            .post(body.toString().toRequestBody(jsonMediaType))
            .build()

        /** A JSON POST to auth/passkey/[path]; [path] may hold several segments. */
        @JvmStatic
        fun getJson(client: PasskeyClient, path: String, body: JsonObject, bearer: String?): Request = client.newRequestBuilder(
            client.baseUrl.newBuilder().addPathSegments("auth/passkey").addPathSegments(path).build(),
            bearer
        )
            .post(body.toString().toRequestBody(jsonMediaType))
            .build()

        // OkHttp's execute blocks the calling thread until the reply arrives; use closes the
        // response even when an exception is thrown inside.
        @JvmStatic
        fun execute(client: PasskeyClient, request: Request): JsonObject {
            client.http.newCall(request).execute().use { response ->
                val dateHeader = response.headers["Date"]
                // The Date header reaches ClockSkew before the status check, so error replies
                // update it too; the value is null when the header is absent.
                ClockSkew.update(dateHeader)
                // The body is read once as text here, because both the error mapping and the JSON
                // parsing need it.
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // errorFromResponse builds the exception from the status code and body text;
                    // execute throws it.
                    throw errorFromResponse(response.code, body)
                }
                // A successful reply with a blank body, such as a 204, yields an empty object
                // instead of a parse error.
                if (body.isBlank()) return JsonObject(emptyMap())
                // Non-object JSON also fails here because jsonObject throws inside runCatching;
                // the status code goes into the exception.
                return runCatching { jsonFormat.parseToJsonElement(body).jsonObject }
                    .getOrElse {
                        throw PasskeyException("passkey_bad_response", "ответ не JSON", response.code)
                    }
            }
        }
    }
}
