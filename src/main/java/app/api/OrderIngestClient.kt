package app.api

import app.brand.BrandHolder
import app.auth2.StorageException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.random.Random

/**
 * Клиент order-ingest: GET и PUT файлов заявок под `<baseUrl>/orders`.
 */
class OrderIngestClient(
    private val brand: BrandHolder,
    private val tokenProvider: suspend () -> String?,
    private val http: OkHttpClient,
    baseUrl: String
) {

    /** Базовый URL заявок (с суффиксом /orders). */
    private val ordersUrl: String = baseUrl.trimEnd('/') + "/orders"

    /** GET файла заявки; если id-токена нет, запрос уходит без заголовка Authorization. */
    suspend fun fetchOrder(path: String): ByteArray = withContext(Dispatchers.IO) {
        // A failing or null token provider does not stop a GET: the request is sent without
        // Authorization.
        val token = runCatching { tokenProvider() }.getOrNull()
        // The token is read once, so a retry reuses it; the builder runs per attempt, giving a
        // fresh Request each time.
        requestWithRetry("GET", path) {
            val rb = Request.Builder()
            rb.url(ordersUrl + "/" + path)
            rb.get()
            if (!token.isNullOrBlank()) {
                rb.header("Authorization", "Bearer " + token)
            }
            rb.build()
        }
    }

    /**
     * PUT сырых байтов в файл заявки по [path].
     * Использует тот же [requestWithRetry], что и GET.
     * Бросает [IllegalStateException], если id-токена нет (сессия не активна).
     */
    suspend fun putOrder(path: String, bytes: ByteArray): ByteArray = withContext(Dispatchers.IO) {
        // Exceptions from the provider propagate here, unlike in fetchOrder.
        val token = tokenProvider()
            ?: throw IllegalStateException("YcOrdersIngest: нет id-токена — сессия не активна ($path)")
        requestWithRetry("PUT", path) {
            val rb = Request.Builder()
            rb.url(ordersUrl + "/" + path)
            rb.header("Content-Type", "application/json")
            rb.header("Authorization", "Bearer " + token)
            rb.method("PUT", bytes.toRequestBody(JSON))
            rb.build()
        }
    }

    // ── Единый retry-request (GET и PUT) ─────────────────────────────────────

    private suspend fun requestWithRetry(method: String, path: String, buildRequest: () -> Request): ByteArray {
        var retryCount = 0
        while (true) {
            val response = http.newCall(buildRequest()).execute()
            val body = response.body
            if (response.isSuccessful) {
                // A success with no body returns an empty array.
                return response.use { body?.bytes() ?: ByteArray(0) }
            }
            // ошибочное тело читаем строкой
            val string = response.use { body?.string() } ?: ""
            val code = response.code
            // Only GET maps 404 to this form; a PUT 404 gets the generic message.
            if (method == "GET" && code == 404) {
                throw StorageException(brand.name, path)
            }
            // At most one retry: any non-retryable code, or a second failure, throws. Example: PUT
            // a.json gets 503 twice with {"error":"busy"}, giving "order-ingest PUT a.json: HTTP
            // 503 — busy".
            if (code !in RETRYABLE_CODES || retryCount != 0) {
                val message = runCatching {
                    // Malformed JSON or a missing "error" field leaves the message suffix empty.
                    JsonSettings.DEFAULT.parseToJsonElement(string).jsonObject["error"]?.jsonPrimitive?.contentOrNull
                }.getOrNull()
                val suffix = message?.takeIf { !it.isBlank() }?.let { " — $it" } ?: ""
                throw StorageException("order-ingest $method $path: HTTP " + code + suffix, 0)
            }
            // один повтор при временных сбоях: после Retry-After (секунды), если сервер его дал, иначе
            // через 200–400 мс
            val retryAfter = response.headers["Retry-After"]?.trim()?.toLongOrNull()
            delay(retryAfter?.times(1000L) ?: (200L + Random.nextLong(200L)))
            retryCount = 1
        }
    }

    private companion object {
        val JSON: MediaType = "application/json".toMediaType()
        val RETRYABLE_CODES = setOf(429, 500, 502, 503)
    }
}
