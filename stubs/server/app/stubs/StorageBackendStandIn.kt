// Stand-in for the brand backend's storage routes, which can't be had here: a small JSON server on
// 127.0.0.1. POST /admin/storage/session issues storage keys through the S3 stand-in to the holder
// of an unexpired id token ({cloud, tenant, actor, credentials, expiresIn}); POST /admin/storage/op
// gets and puts objects in the S3 stand-in's store for the token's subject; GET and PUT
// /orders/<path> keep order files; POST /courier/position keeps the position envelopes it is sent.
// A test can refuse given bearers ([revoked]), fail the broker ([brokerFailure]) and queue order
// errors ([orderFailures]). Tests point the default brand's base URL (Brands.DEFAULT) at it.
package app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class StorageBackendStandIn(private val s3: S3StandIn, var lifetimeSeconds: Long = 3600) : AutoCloseable {
    /** Bearer tokens answered with 401. */
    val revoked: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** When set, the broker answers this status. */
    @Volatile var brokerFailure: Int? = null
    val brokerCalls = AtomicInteger()
    /** Order files by path. */
    val orders = ConcurrentHashMap<String, ByteArray>()
    /** Statuses (and Retry-After values) answered to the next order requests. */
    val orderFailures = ConcurrentLinkedQueue<Pair<Int, String?>>()
    /** Position envelopes received, with the bearer's subject. */
    val positions = ConcurrentLinkedQueue<Pair<String, JSONObject>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/admin/storage/session") { exchange ->
            brokerCalls.incrementAndGet()
            val claims = bearer(exchange)
            val failure = brokerFailure
            when {
                claims == null -> reply(exchange, 401, JSONObject().put("error", "unauthorized"))
                failure != null -> reply(exchange, failure, JSONObject().put("error", "unavailable"))
                else -> {
                    val (key, secret, token, expires) = s3.issue(lifetimeSeconds)
                    val sub = claims.getString("sub")
                    reply(exchange, 200, JSONObject().put("cloud", "aws").put("tenant", claims.optString("custom:ownerId", sub))
                        .put("actor", sub).put("owner", !claims.has("custom:ownerId")).put("expiresIn", lifetimeSeconds)
                        .put("credentials", JSONObject().put("accessKeyId", key).put("secretAccessKey", secret)
                            .put("sessionToken", token).put("expiration", Instant.ofEpochMilli(expires.toLong()).toString())))
                }
            }
        }
        server.createContext("/admin/storage/op") { exchange ->
            val claims = bearer(exchange)
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val name = body.optString("bucket") + "/" + body.optString("key")
            when {
                claims == null -> reply(exchange, 401, JSONObject().put("ok", false).put("error", "unauthorized"))
                body.optString("actor") != claims.getString("sub") -> reply(exchange, 403, JSONObject().put("ok", false).put("error", "actor_mismatch"))
                body.optString("op") == "get" ->
                    reply(exchange, 200, JSONObject().put("ok", true).put("body", s3.objects[name]?.bytes?.toString(Charsets.UTF_8)))
                body.optString("op") == "put" -> {
                    s3.objects[name] = S3StandIn.Object(body.getString("body").toByteArray(), body.optString("contentType"),
                        mapOf("writer-owner" to body.optString("owner")), mapOf("writer-sub" to claims.getString("sub")))
                    reply(exchange, 200, JSONObject().put("ok", true))
                }
                else -> reply(exchange, 400, JSONObject().put("ok", false).put("error", "unknown_op"))
            }
        }
        server.createContext("/orders/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/orders/")
            val failure = orderFailures.poll()
            if (failure != null) {
                failure.second?.let { exchange.responseHeaders.add("Retry-After", it) }
                reply(exchange, failure.first, JSONObject().put("error", "busy"))
            } else if (exchange.requestMethod == "PUT") {
                if (bearer(exchange) == null) reply(exchange, 401, JSONObject().put("error", "unauthorized")) else {
                    orders[path] = exchange.requestBody.readBytes()
                    reply(exchange, 200, JSONObject().put("ok", true))
                }
            } else {
                val stored = orders[path]
                if (stored == null) reply(exchange, 404, JSONObject().put("error", "not_found")) else reply(exchange, 200, stored)
            }
        }
        server.createContext("/courier/position") { exchange ->
            val claims = bearer(exchange)
            val envelope = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            when {
                claims == null -> reply(exchange, 401, JSONObject().put("error", "unauthorized"))
                envelope.optJSONObject("point")?.has("lat") != true -> reply(exchange, 422, JSONObject().put("error", "bad_point").put("message", "no lat"))
                else -> {
                    positions.add(claims.getString("sub") to envelope)
                    reply(exchange, 200, JSONObject().put("ok", true))
                }
            }
        }
        server.start()
    }

    /** The claims of an unexpired, unrevoked bearer id token, or null. */
    private fun bearer(exchange: HttpExchange): JSONObject? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        if (token in revoked) return null
        val claims = runCatching { JSONObject(Base64.getUrlDecoder().decode(token.split('.')[1]).toString(Charsets.UTF_8)) }.getOrNull()
        return claims?.takeIf { it.optLong("exp") * 1000 > System.currentTimeMillis() }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) = reply(exchange, status, body.toString().toByteArray())

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
