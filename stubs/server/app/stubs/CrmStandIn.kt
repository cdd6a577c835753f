// Stand-in for the CRM backend, which can't be had here: a small JSON server on 127.0.0.1 that
// keeps clients, their interactions and the account codes, and answers GET /clients ({items}),
// POST /clients, GET, PUT (the given fields replace the client's) and DELETE /clients/{id},
// GET and POST /clients/{id}/interactions and GET /codes/{code} ({code, name}), each only for a
// bearer id token that the user pool stand-in issued. Tests start it and point
// ClientApi.crmBaseUrl at it; while `offline` is set it drops every connection unanswered.
package app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class CrmStandIn(private val pool: UserPoolStandIn) : AutoCloseable {
    /** Clients by id, in the order they were added. */
    val clients: MutableMap<String, JSONObject> = java.util.Collections.synchronizedMap(LinkedHashMap())
    val interactions = CopyOnWriteArrayList<JSONObject>()
    /** Account codes and the names of their holders, as GET /codes/{code} looks them up. */
    val codes = ConcurrentHashMap<String, String>()
    /** Method and path of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()
    /** While true the server drops every connection unanswered, as if the network were gone. */
    @Volatile var offline = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    fun addClient(client: JSONObject): String {
        val id = client.optString("id").ifEmpty { UUID.randomUUID().toString() }
        clients[id] = client.put("id", id)
        return id
    }

    init {
        server.createContext("/") { exchange ->
            if (offline) return@createContext exchange.close()
            val path = exchange.requestURI.path.trim('/').split('/').filter { it.isNotEmpty() }
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
            val method = exchange.requestMethod
            requests.add("$method ${exchange.requestURI.path}")
            val client = path.getOrNull(1)?.let { clients[it] }
            val (status, reply) = when {
                pool.userOf(token) == null -> 401 to JSONObject().put("error", "Unauthorized")
                path.size == 2 && path[0] == "codes" && method == "GET" -> codes[path[1]]?.let { 200 to JSONObject().put("code", path[1]).put("name", it) }
                    ?: (404 to JSONObject().put("error", "Code not found"))
                path.firstOrNull() != "clients" -> 404 to JSONObject().put("error", "Not found")
                method == "GET" && path.size == 1 ->
                    200 to JSONObject().put("items", JSONArray(synchronized(clients) { clients.values.toList() }))
                method == "POST" && path.size == 1 -> body(exchange).let { new ->
                    if (new.optString("name").isBlank()) 400 to JSONObject().put("error", "name is required")
                    else 200 to new.put("id", addClient(new.put("id", "")))
                }
                client == null -> 404 to JSONObject().put("error", "Client not found")
                method == "GET" && path.size == 2 -> 200 to client
                method == "PUT" && path.size == 2 -> 200 to client.also {
                    val body = body(exchange)
                    body.keys().forEach { key -> client.put(key, body.get(key)) }
                }
                method == "DELETE" && path.size == 2 -> 200 to JSONObject().put("deleted", clients.remove(path[1]) != null).also {
                    interactions.removeIf { it.optString("clientId") == path[1] }
                }
                method == "GET" && path.getOrNull(2) == "interactions" ->
                    200 to JSONObject().put("items", JSONArray(interactions.filter { it.optString("clientId") == path[1] }))
                method == "POST" && path.getOrNull(2) == "interactions" -> 200 to body(exchange).put("id", UUID.randomUUID().toString())
                    .put("clientId", path[1]).put("createdAt", STAMP.format(Instant.now())).put("createdByEmail", pool.userOf(token))
                    .also { interactions.add(it) }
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

    private companion object {
        /** Fixed-width times, so that their text sorts as the times do. */
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)
    }
}
