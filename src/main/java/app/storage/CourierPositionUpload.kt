/*
 * Posts one courier position point to the gateway's /courier/position endpoint. run checks the
 * content type and the point text, gets a bearer token, wraps the point in an envelope shaped by
 * the position key, posts it, and turns failures into StorageException or IOException.
 */
package app.storage

import app.api.AuthResponses
import app.auth2.StorageException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Позиция курьера → `/courier/position`: собирает конверт `{kind, point}`, для [TrackKey] ещё `domain` и `orderId`.
 */
class CourierPositionUpload(
    private val gateway: YcStorageClient,
    private val pointJson: String,
    private val courierId: String,
    private val positionId: String,
    private val contentType: String,
    private val position: PositionKey,
) {
    /**
     * Returns normally only on a 2xx response; every other outcome throws.
     */
    suspend fun run(scope: CoroutineScope) {
        // The point text is embedded as the point object, so only JSON is accepted. Any other type
        // fails early with code 4.
        if (contentType != "application/json") throw StorageException(
            "YC-контур: позиция курьера — только application/json (запрошено $contentType, $courierId/$positionId)", 4
        )
        // The point text must parse to a JSON object. Arrays, scalars and invalid text all end in
        // StorageException code 4.
        val point = runCatching {
            AuthResponses.json.parseToJsonElement(pointJson).jsonObject
        }.getOrElse {
            throw StorageException("YC-контур: позиция курьера не JSON-объект ($courierId/$positionId)", 4)
        }
        // A null token from userClient aborts with IllegalStateException before any request is
        // built.
        val bearer = gateway.userClient() ?: error("YcStorageGateway: нет id-токена — сессия не активна")
        // For example, a TrackKey with domain d and orderId "7" produces {kind: track, domain: d,
        // orderId: "7", point: {...}}, while a PresenceKey produces only kind and point.
        val envelope = buildJsonObject {
            when (position) {
                is PresenceKey -> put("kind", "presence")
                is TrackKey -> {
                    put("kind", "track")
                    put("domain", position.domain)
                    put("orderId", position.orderId)
                }
            }
            put("point", point)
        }
        val request = Request.Builder().apply {
            url("${gateway.baseUrl}/courier/position")
            addHeader("Authorization", "Bearer $bearer")
            post(envelope.toString().toRequestBody(YcStorageClient.MEDIA_TYPE))
        }.build()
        // use closes the response on every path, including the early return and each throw.
        gateway.httpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) return
            val errText = response.body?.string().orEmpty()
            val errMap =
                runCatching { AuthResponses.json.parseToJsonElement(errText).jsonObject }.getOrNull()
            val code = errMap?.get("error")?.let { it.jsonPrimitive.contentOrNull }
            val msg = errMap?.get("message")?.let { it.jsonPrimitive.contentOrNull }.orEmpty()
            // A 404 without a readable error field is treated as the server not having this
            // endpoint, and is reported with code 4.
            if (code == null && response.code == 404) throw StorageException(
                "YC-контур: сервер не знает /courier/position (ручка не выкачена) — $courierId/$positionId", 4
            )
            // Client errors that carry an error field, except 401, become a StorageException
            // without an explicit code.
            if (code != null && response.code in 400..499 && response.code != 401) throw StorageException(
                "courier/position $positionId: HTTP ${response.code} $code $msg"
            )
            // Remaining cases, such as 401, 5xx or a non-404 error without an error field, become
            // IOException quoting the error field or the first 200 characters of the body.
            throw IOException("courier/position $positionId: HTTP ${response.code} — ${code ?: errText.take(200)}")
        }
    }
}
