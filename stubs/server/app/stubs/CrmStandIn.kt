// Stand-in for the CRM backend, which can't be had here: a small JSON server on 127.0.0.1 that
// keeps clients and their interactions and answers GET /clients ({items}), PUT /clients/{id} (the
// given fields replace the client's) and POST /clients/{id}/interactions, each only for a bearer
// id token that the user pool stand-in issued. Tests start it and point ClientApi.crmBaseUrl at it.
// It also keeps deals: GET and POST /deals, PUT and DELETE /deals/{id}, each stage change in the
// deal's history; tests point DealRepository.dealsBaseUrl at it as well.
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

    init {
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

    /** Deals by id, in the order they were added; a deleted deal stays with its deletedAt. */
    val deals: MutableMap<String, JSONObject> = java.util.Collections.synchronizedMap(LinkedHashMap())

    fun addDeal(deal: JSONObject) {
        val id = deal.optString("id").ifEmpty { UUID.randomUUID().toString() }
        deals[id] = deal.put("id", id)
    }

    // GET /deals ({items}), POST /deals, PUT /deals/{id} (the given fields replace the deal's; a new
    // stage is added to its history, with the lost reason as its note) and DELETE /deals/{id}.
    init {
        server.createContext("/deals") { exchange ->
            val id = exchange.requestURI.path.removePrefix("/deals").trim('/')
            val user = pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
            val now = java.time.Instant.now().toString()
            val (status, reply) = when {
                user == null -> 401 to JSONObject().put("error", "Unauthorized")
                id.isEmpty() && exchange.requestMethod == "GET" ->
                    200 to JSONObject().put("items", JSONArray(synchronized(deals) { deals.values.toList() }))
                id.isEmpty() && exchange.requestMethod == "POST" -> 200 to body(exchange).also { deal ->
                    deal.put("ownerEmail", user).put("createdAt", now).put("updatedAt", now)
                        .put("clientName", clients[deal.optString("clientId")]?.optString("name") ?: deal.opt("clientName"))
                        .put("history", JSONArray().put(JSONObject().put("at", now).put("toStage", deal.optString("stage", "NEW")).put("byEmail", user)))
                    addDeal(deal)
                }
                deals[id] == null -> 404 to JSONObject().put("error", "Deal not found")
                exchange.requestMethod == "PUT" -> 200 to deals.getValue(id).also { deal ->
                    val body = body(exchange)
                    val from = deal.optString("stage")
                    body.keys().forEach { deal.put(it, body.get(it)) }
                    val to = deal.optString("stage")
                    if (to != from) {
                        (deal.optJSONArray("history") ?: JSONArray().also { deal.put("history", it) }).put(JSONObject().put("at", now).put("fromStage", from).put("toStage", to)
                            .put("byEmail", user).put("note", body.opt("lostReason")))
                        if (to == "WON") deal.put("wonAt", now)
                        if (to == "LOST") deal.put("lostAt", now)
                    }
                    deal.put("updatedAt", now)
                }
                exchange.requestMethod == "DELETE" -> 200 to deals.getValue(id).put("deletedAt", now)
                else -> 405 to JSONObject().put("error", "Method not allowed")
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun body(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })

    override fun close() = server.stop(0)
}
