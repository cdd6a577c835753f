// Stand-in for the CRM backend, which can't be had here: a small JSON server on 127.0.0.1 that
// keeps clients and their interactions and answers GET /clients ({items}), PUT /clients/{id} (the
// given fields replace the client's) and POST /clients/{id}/interactions, each only for a bearer
// id token that the user pool stand-in issued; GET /api/places?lat&lng&radius gives the added places
// within radius metres ({results}). Tests start it and point ClientApi.crmBaseUrl (and
// FlyerApiClient.crmUrl) at it.
package app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class CrmStandIn(private val pool: UserPoolStandIn) : AutoCloseable {
    /** Clients by id, in the order they were added. */
    val clients: MutableMap<String, JSONObject> = java.util.Collections.synchronizedMap(LinkedHashMap())
    val interactions = CopyOnWriteArrayList<JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    fun addClient(client: JSONObject) {
        val id = client.optString("id").ifEmpty { UUID.randomUUID().toString() }
        clients[id] = client.put("id", id)
    }

    /** Places (lat, lng, name, address) that /api/places searches. */
    val places = CopyOnWriteArrayList<JSONObject>()

    init {
        server.createContext("/api/places") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
            val lat = Math.toRadians(query["lat"]!!.toDouble())
            val lng = Math.toRadians(query["lng"]!!.toDouble())
            // Haversine distance on a 6371 km sphere.
            val near = places.filter { place ->
                val pLat = Math.toRadians(place.getDouble("lat"))
                val h = Math.sin((pLat - lat) / 2).let { it * it } +
                    Math.cos(lat) * Math.cos(pLat) * Math.sin((Math.toRadians(place.getDouble("lng")) - lng) / 2).let { it * it }
                2 * 6371000.0 * Math.asin(Math.sqrt(h)) <= query["radius"]!!.toDouble()
            }
            val bytes = JSONObject().put("results", JSONArray(near)).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/clients") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/clients").trim('/').split('/').filter { it.isNotEmpty() }
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
            val (status, reply) = when {
                pool.userOf(token) == null -> 401 to JSONObject().put("error", "Unauthorized")
                exchange.requestMethod == "GET" && path.isEmpty() ->
                    200 to JSONObject().put("items", JSONArray(synchronized(clients) { clients.values.toList() }))
                path.isEmpty() || clients[path[0]] == null -> 404 to JSONObject().put("error", "Client not found")
                exchange.requestMethod == "PUT" && path.size == 1 -> 200 to clients.getValue(path[0]).also { client ->
                    val body = body(exchange)
                    body.keys().forEach { client.put(it, body.get(it)) }
                }
                exchange.requestMethod == "POST" && path.getOrNull(1) == "interactions" ->
                    200 to body(exchange).put("id", UUID.randomUUID().toString()).put("clientId", path[0]).also { interactions.add(it) }
                else -> 405 to JSONObject().put("error", "Method not allowed")
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun body(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })

    override fun close() = server.stop(0)
}
