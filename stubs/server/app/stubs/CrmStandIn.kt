// Stand-in for the CRM backend, which can't be had here: a small JSON server on 127.0.0.1 that
// keeps clients, their interactions and the account codes, and answers GET /clients ({items}),
// POST /clients, GET, PUT (the given fields replace the client's) and DELETE /clients/{id},
// GET and POST /clients/{id}/interactions and GET /codes/{code} ({code, name}), each only for a
// bearer id token that the user pool stand-in issued. Tests start it and point
// ClientApi.crmBaseUrl at it; while `offline` is set it drops every connection unanswered.
// It also keeps deals: GET and POST /deals, PUT and DELETE /deals/{id}, each stage change in the
// deal's history; tests point DealRepository.dealsBaseUrl at it as well.
// GET /api/places?lat&lng&radius gives the added places within radius metres ({results}); tests
// point FlyerApiClient.crmUrl at it too.
// POST /codes/create {code} registers a generated code (503 while `busy` counts down); tests point
// codesApiUrl at it.
// POST /photos/presign {clientId, op "put" (with contentType) or "get" (with key)} gives a URL of
// its own object store under /objects/<key>, which keeps the bytes PUT there and returns them on GET.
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

    /** Codes registered through POST /codes/create, in order; the next `busy` calls answer 503. */
    val createdCodes = CopyOnWriteArrayList<String>()
    @Volatile var busy = 0

    /** Photo bytes by storage key, as PUT to a presigned URL. */
    val objects = ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/codes/create") { exchange ->
            val status = if (busy > 0) 503.also { busy-- } else 200.also { createdCodes.add(body(exchange).getString("code")) }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.createContext("/photos/presign") { exchange ->
            val request = body(exchange)
            val (status, reply) = when {
                pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")) == null ->
                    401 to JSONObject().put("error", "Unauthorized")
                request.optString("op") == "put" -> {
                    val type = request.optString("contentType", "image/jpeg")
                    val key = "clients/${request.optString("clientId")}/${UUID.randomUUID()}.${type.substringAfter('/')}"
                    200 to JSONObject().put("url", "$endpoint/objects/$key").put("key", key).put("contentType", type)
                }
                request.optString("op") == "get" -> 200 to JSONObject().put("url", "$endpoint/objects/${request.optString("key")}")
                else -> 400 to JSONObject().put("error", "op must be put or get")
            }
            val bytes = reply.toString().toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/objects/") { exchange ->
            val key = exchange.requestURI.path.removePrefix("/objects/")
            if (exchange.requestMethod == "PUT") objects[key] = exchange.requestBody.readBytes()
            val stored = if (exchange.requestMethod == "GET") objects[key] else ByteArray(0)
            exchange.sendResponseHeaders(if (stored == null) 404 else 200, stored?.size?.toLong()?.takeIf { it > 0 } ?: -1)
            exchange.responseBody.use { if (stored != null) it.write(stored) }
        }
    }

    // Flyers: POST /flyers/print {lang} gives a new flyer number ({id}); POST /flyers/bind {flyerId,
    // clientId, clientName} binds it; GET /flyers?clientId= lists the client's flyers ({items}, all
    // without clientId); GET /flyers/{id} gives {meta, codes, events}. Each print and bind is an
    // event. Tests point FlyerApiClient.flyersUrl at <endpoint>/flyers.
    /** Flyers by number: their summary fields, "codes" and "events" arrays. */
    val flyers: MutableMap<String, JSONObject> = java.util.Collections.synchronizedMap(LinkedHashMap())

    init {
        server.createContext("/flyers") { exchange ->
            val id = exchange.requestURI.path.removePrefix("/flyers").trim('/')
            val now = STAMP.format(Instant.now())
            val (status, reply) = when {
                pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")) == null ->
                    401 to JSONObject().put("error", "Unauthorized")
                id == "print" -> body(exchange).optString("lang").let { lang ->
                    // Seven characters without I, L, O and U.
                    val number = (1..7).map { "0123456789ABCDEFGHJKMNPQRSTVWXYZ".random() }.joinToString("")
                    flyers[number] = JSONObject().put("id", number).put("lang", lang).put("createdAt", now)
                        .put("codes", JSONArray().put(JSONObject().put("code", number).put("kind", "flyer")))
                        .put("events", JSONArray().put(JSONObject().put("ts", now).put("type", "print").put("lang", lang)))
                    200 to JSONObject().put("id", number)
                }
                id == "bind" -> body(exchange).let { bind ->
                    val flyer = flyers[bind.optString("flyerId")]
                    if (flyer == null) 404 to JSONObject().put("error", "Flyer not found")
                    else 200 to JSONObject().put("ok", true).also {
                        flyer.put("clientId", bind.optString("clientId")).put("clientName", bind.opt("clientName")).put("boundAt", now)
                        flyer.getJSONArray("events").put(JSONObject().put("ts", now).put("type", "bind"))
                    }
                }
                id.isEmpty() -> {
                    val clientId = exchange.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("clientId=") }
                        ?.substringAfter('=')?.let { java.net.URLDecoder.decode(it, "UTF-8") }
                    val items = synchronized(flyers) { flyers.values.filter { clientId == null || it.optString("clientId") == clientId } }
                    200 to JSONObject().put("items", JSONArray(items.map { flyer ->
                        JSONObject(flyer.toString()).apply { remove("events") }.put("codes", flyer.getJSONArray("codes").length())
                            .put("lastEventAt", flyer.getJSONArray("events").let { it.getJSONObject(it.length() - 1).getString("ts") })
                    }))
                }
                flyers[id] == null -> 404 to JSONObject().put("error", "Flyer not found")
                else -> flyers.getValue(id).let { flyer ->
                    val meta = JSONObject().put("flyerId", id)
                    listOf("clientId", "clientName", "boundAt", "lang").forEach { meta.put(it, flyer.opt(it)) }
                    200 to JSONObject().put("meta", meta).put("codes", flyer.getJSONArray("codes")).put("events", flyer.getJSONArray("events"))
                }
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun body(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })

    // Support: profile sharing, support sessions and admin API keys.
    /** Each user's profile (email, shareWith, updatedAt), by the user's e-mail. */
    val profiles = ConcurrentHashMap<String, JSONObject>()
    /** Support agents' e-mails; only they may peek, request or end a session. */
    val supportAgents: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** What a peek tells of each cabinet (grantEnabled, grantScope, locationsCount, ...), by owner id. */
    val cabinets = ConcurrentHashMap<String, JSONObject>()
    /** Support sessions in the order they were requested, each with its handoffCode. */
    val sessions = CopyOnWriteArrayList<JSONObject>()
    /** Admin API keys by field: the value and when it last changed. */
    val secrets = ConcurrentHashMap<String, JSONObject>()

    init {
        // GET /profile, PUT /profile {shareWith}.
        server.createContext("/profile") { exchange ->
            val user = pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
            val reply = user?.let { profiles.getOrPut(it) { JSONObject().put("sub", it).put("email", it).put("shareWith", JSONArray()) } }
            if (reply != null && exchange.requestMethod == "PUT") reply.put("shareWith", body(exchange).getJSONArray("shareWith")).put("updatedAt", Instant.now().toString())
            answer(exchange, if (reply == null) 401 else 200, reply ?: JSONObject().put("error", "Unauthorized"))
        }
        // Under /support: GET peek?targetOwnerId (404 for no cabinet), POST request-session
        // {targetOwnerId, scope, businessName} -> {handoffCode, expiresAt, sessionId}, POST
        // end-session {sessionId}, GET sessions?targetOwnerId -> {sessions}.
        server.createContext("/support") { exchange ->
            val user = pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
            val owner = exchange.requestURI.query.orEmpty().substringAfter("targetOwnerId=", "").let { java.net.URLDecoder.decode(it, "UTF-8") }
            val now = Instant.now()
            val (status, reply) = if (user !in supportAgents) 401 to JSONObject().put("error", "Not a support agent")
            else when (exchange.requestURI.path.removePrefix("/support/")) {
                "peek" -> cabinets[owner]?.let { 200 to it } ?: (404 to JSONObject().put("error", "No cabinet"))
                "sessions" -> 200 to JSONObject().put("sessions", JSONArray(sessions.filter { it.optString("targetOwnerId") == owner }))
                "request-session" -> body(exchange).let { request ->
                    val session = JSONObject().put("sessionId", UUID.randomUUID().toString()).put("handoffCode", UUID.randomUUID().toString())
                        .put("targetOwnerId", request.getString("targetOwnerId")).put("scope", request.optString("scope")).put("businessName", request.opt("businessName"))
                        .put("actorEmail", user).put("status", "active").put("issuedAt", STAMP.format(now)).put("expiresAt", STAMP.format(now.plusSeconds(3600)))
                    sessions.add(session)
                    200 to JSONObject().put("handoffCode", session.getString("handoffCode")).put("expiresAt", now.epochSecond + 3600).put("sessionId", session.getString("sessionId"))
                }
                "end-session" -> body(exchange).optString("sessionId").let { id -> sessions.firstOrNull { it.optString("sessionId") == id } }
                    ?.let { 200 to it.put("status", "ended").put("endedAt", STAMP.format(now)) } ?: (404 to JSONObject().put("error", "No session"))
                else -> 404 to JSONObject().put("error", "Not found")
            }
            answer(exchange, status, reply)
        }
        // The handoff link: GET /portal/<lang>/support-session?code redeems the session's code.
        server.createContext("/portal/") { exchange ->
            val code = exchange.requestURI.query.orEmpty().substringAfter("code=")
            val session = sessions.firstOrNull { it.optString("handoffCode") == code }
            answer(exchange, if (session == null) 404 else 200, session?.let { JSONObject().put("sessionId", it.getString("sessionId")) } ?: JSONObject())
        }
        // GET /secrets -> {secrets: [{field, lastChanged}]}; POST /secrets {field: value} -> {ok}.
        server.createContext("/secrets") { exchange ->
            val user = pool.userOf(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
            if (user != null && exchange.requestMethod == "POST") body(exchange).let { request ->
                request.keys().forEach { secrets[it] = JSONObject().put("value", request.getString(it)).put("lastChanged", Instant.now().toString()) }
            }
            answer(exchange, if (user == null) 401 else 200, if (exchange.requestMethod == "POST") JSONObject().put("ok", true)
                else JSONObject().put("secrets", JSONArray(secrets.map { (field, secret) -> JSONObject().put("field", field).put("lastChanged", secret.getString("lastChanged")) })))
        }
    }

    private fun answer(exchange: HttpExchange, status: Int, reply: JSONObject) {
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    private companion object {
        /** Fixed-width times, so that their text sorts as the times do. */
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)
    }
}
