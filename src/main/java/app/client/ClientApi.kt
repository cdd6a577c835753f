package app.client

import android.util.SparseArray
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.util.Pools
import api.ApiClient
import app.crm.ApiException
import app.crm.FetchClientSuspend
import app.crm.OfflineCacheRepository
import app.crm.Queued
import app.crm.Sent
import app.crm.ClientPhoto
import app.crm.CrmClient
import app.crm.CrmInteraction
import app.crm.CrmProfile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import app.sync.PollSource
import region.Region
import region.RegionEndpoints
import region.RegionMode
import region.RegionResult
import region.RegionSettings
import java.net.URLEncoder
import java.time.Instant
import java.util.Locale

/**
 * Shared holder whose four slots carry different state depending on the
 * constructor used: CRM client operations, region resolution, deep-link
 * building, animation vectors, emoji metadata, stream spec building,
 * output size lookup, data initialisation and dependency sorting.
 */
@Suppress("UNCHECKED_CAST")
class ClientApi {
    /**
     * The meaning of each slot depends on the constructor that filled it. A method cast against a
     * slot filled by a different constructor throws ClassCastException.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null

    var owner: ApiClient get() = first as ApiClient; set(value) { first = value }
    var route: String get() = second as String; set(value) { second = value }
    var cache: OfflineCacheRepository get() = third as OfflineCacheRepository; set(value) { third = value }
    var pending: PollSource get() = fourth as PollSource; set(value) { fourth = value }

    constructor()

    constructor(name: String, primary: ArrayList<*>, secondary: ArrayList<*>, tertiary: ArrayList<*>) {
        first = name
        second = primary
        third = secondary
        fourth = tertiary
    }

    /**
     * Kind 20 leaves all four slots null.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                first = ArrayMap<Any?, Any?>()
                second = SparseArray<Any?>()
                third = LongSparseArray<Any?>()
                fourth = ArrayMap<Any?, Any?>()
            }
            20 -> {}
            else -> {
                first = Pools.SimplePool<Any>(10)
                second = SimpleArrayMap<Any?, Any?>()
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
        }
    }

    /**
     * Save an interaction.
     * POST /{base}/clients/{id}/interactions
     *
     * When the request is queued offline the interaction is returned as-is.
     */
    suspend fun saveInteraction(interaction: CrmInteraction): CrmInteraction {
        val api = first as ApiClient
        val encoded = api.json.encodeToJsonElement(CrmInteraction.serializer(), interaction).jsonObject
        // Strip id and createdAt before sending
        val fields = LinkedHashMap<String, JsonElement>()
        for ((key, value) in encoded) {
            if (key != "id" && key != "createdAt") {
                fields[key] = value
            }
        }
        val body = api.sanitize(JsonObject(fields))
        val path = "${second as String}/clients/${urlEncode(interaction.clientId)}/interactions"
        // A Success with a null body throws here.
        return when (val r = (fourth as PollSource).submitRequest("POST", path, body, "interaction_add")) {
            is Sent -> api.json.decodeFromJsonElement(CrmInteraction.serializer(), r.response!!)
            is Queued -> interaction
        }
    }

    /**
     * Update a client's status and record the change as an interaction.
     * PUT /{base}/clients/{id} with status and lastContactAt, then
     * POST /{base}/clients/{id}/interactions.
     */
    suspend fun updateStatus(clientId: String, author: String?, status: String, note: String?) {
        // One timestamp is used for both lastContactAt and the interaction.
        val now = Instant.now().toString()
        val statusPatch = buildJsonObject {
            put("status", status)
            put("lastContactAt", now)
        }
        // The update runs first; if it throws, no interaction is recorded.
        updateClient(clientId, statusPatch)

        val statusInteraction = CrmInteraction(clientId = clientId, type = "STATUS_CHANGE", summary = note, newStatus = status, occurredAt = now, createdByEmail = author)
        saveInteraction(statusInteraction)
    }

    /**
     * Create a new client.
     * POST /{base}/clients
     *
     * When the request is queued offline the client gets a "local-" id.
     */
    suspend fun createClient(client: CrmClient): CrmClient {
        val api = first as ApiClient
        val body = api.sanitize(api.json.encodeToJsonElement(CrmClient.serializer(), client).jsonObject)
        val path = "${second as String}/clients"
        return when (val r = (fourth as PollSource).submitRequest("POST", path, body, "client_create")) {
            is Sent -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.response!!)
            is Queued -> client.copy(id = "local-${r.opId}")
        }
    }

    /** Region result for [region] with the other region as fallback. */
    fun buildRegionResult(region: Region): RegionResult {
        // The fallback is always the other region.
        val fallback = if (region == Region.AWS) Region.YC else Region.AWS
        return RegionResult(
            region,
            mutableListOf(RegionEndpoints.endpoint(region, null), RegionEndpoints.endpoint(fallback, null)),
            false,
        )
    }

    /** Depth-first visit adding [node] after all of its dependencies. */
    fun dfs(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already in result is finished and is skipped. A node still in visiting is on the
        // current path, so reaching it again means a cycle.
        if (result.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        // A node with no edge list is treated as a leaf.
        val edges = (second as SimpleArrayMap<Any?, ArrayList<Any?>?>).get(node)
        if (edges != null) {
            for (i in 0 until edges.size) {
                dfs(edges[i], result, visiting)
            }
        }
        // Removing the node after its children lets shared dependencies be reached twice. For
        // edges A→B, A→C, B→C, visiting A yields C, B, A.
        visiting.remove(node)
        result.add(node)
    }

    /**
     * Fetch a client by id through the response cache.
     * Returns null when the backend reports the client as not found.
     */
    suspend fun fetchClient(clientId: String): CrmClient? {
        return try {
            (third as OfflineCacheRepository).fetchWithFallback("client:$clientId", CrmClient.serializer()) {
                FetchClientSuspend(this, clientId)()
            }
        } catch (e: ApiException) {
            val message = e.message
            // The match is case-insensitive against the message text. Any other ApiException
            // propagates.
            if (message != null && message.lowercase(Locale.ROOT).contains("not found")) {
                return null
            }
            throw e
        }
    }

    /**
     * Retrieve this service provider's profile.
     * GET /{base}/profile
     */
    suspend fun getProfile(): CrmProfile {
        val api = first as ApiClient
        val path = "${second as String}/profile"
        // A null response throws here.
        val response = api.request("GET", path)!!
        return api.json.decodeFromJsonElement(CrmProfile.serializer(), response)
    }

    /**
     * List interactions for a client.
     * GET /{base}/clients/{id}/interactions
     */
    suspend fun listInteractions(clientId: String): List<CrmInteraction> {
        val api = first as ApiClient
        val path = "${second as String}/clients/${urlEncode(clientId)}/interactions"
        // A null response gives an empty list.
        val response = api.request("GET", path) ?: return emptyList()
        val items = extractItems(response)
        // Newest first by createdAt.
        return items.map { api.json.decodeFromJsonElement(CrmInteraction.serializer(), it) }
            .sortedByDescending { it.createdAt }
    }

    /**
     * Partial-update an existing client.
     * PUT /{base}/clients/{id}
     *
     * When the request is queued offline a client holding only the id is returned.
     */
    suspend fun updateClient(clientId: String, patch: JsonObject): CrmClient {
        val api = first as ApiClient
        val path = "${second as String}/clients/${urlEncode(clientId)}"
        val body = api.sanitize(patch)
        return when (val r = (fourth as PollSource).submitRequest("PUT", path, body, "client_update")) {
            is Sent -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.response!!)
            is Queued -> CrmClient(id = clientId)
        }
    }

    /**
     * Pick the backend region: cached endpoint, saved selection, forced mode,
     * then the fetched, second and third country codes, else AWS.
     */
    suspend fun resolveRegion(): RegionResult {
        val settings = first as RegionSettings
        // A cached endpoint wins and is returned alone, with the flag set to true. All other paths
        // return a primary and a fallback with the flag false.
        val cached = RegionEndpoints.fromCache(settings.cachedValue())
        if (cached != null) {
            return RegionResult(cached.region, listOf(cached), true)
        }
        val selection = settings.savedSelection()
        if (selection != null) {
            val region = selection.region
            val fallback = if (region == Region.AWS) Region.YC else Region.AWS
            // Only the primary uses the saved base URL; the fallback uses its default.
            val endpoints = mutableListOf(
                RegionEndpoints.endpoint(region, selection.baseUrl),
                RegionEndpoints.endpoint(fallback, null),
            )
            return RegionResult(region, endpoints, false)
        }
        when (settings.mode()) {
            RegionMode.FORCE_AWS -> return buildRegionResult(Region.AWS)
            RegionMode.FORCE_YC -> return buildRegionResult(Region.YC)
            else -> {}
        }
        // The second slot is a suspending lookup; the third and fourth are plain lambdas.
        val country = (second as suspend () -> String?)()
        val fetched = parseRegion(country)
        if (fetched != null) {
            return buildRegionResult(fetched)
        }
        val secondary = parseRegion((third as () -> String?)())
        if (secondary != null) {
            return buildRegionResult(secondary)
        }
        val tertiary = parseRegion((fourth as () -> String?)())
        if (tertiary != null) {
            return buildRegionResult(tertiary)
        }
        return buildRegionResult(Region.AWS)
    }

    /**
     * Update a client with all of its serialised fields except the id.
     * PUT /{base}/clients/{id}
     *
     * When the request is queued offline the given client is returned.
     */
    suspend fun updateClientFields(client: CrmClient): CrmClient {
        val api = first as ApiClient
        val encoded = api.json.encodeToJsonElement(CrmClient.serializer(), client).jsonObject
        val fields = LinkedHashMap<String, JsonElement>()
        for ((key, value) in encoded) {
            // The id travels in the path, so it is left out of the body.
            if (key != "id") {
                fields[key] = value
            }
        }
        val body = api.sanitize(JsonObject(fields))
        val path = "${second as String}/clients/${urlEncode(client.id)}"
        return when (val r = (fourth as PollSource).submitRequest("PUT", path, body, "client_update")) {
            is Sent -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.response!!)
            is Queued -> client
        }
    }

    /**
     * Upload photos to an existing client in a single call.
     * PUT /{base}/clients/{id}  body: { photos: [...] }
     */
    suspend fun uploadPhotos(clientId: String, photos: ArrayList<ClientPhoto>): CrmClient {
        val fields = LinkedHashMap<String, JsonElement>()
        fields["photos"] = (first as ApiClient).json.encodeToJsonElement(
            ListSerializer(ClientPhoto.serializer()),
            photos,
        )
        // Only the photos field is sent. Offline, the result holds just the id.
        return updateClient(clientId, JsonObject(fields))
    }

    /**
     * Share this service provider's profile with the given list of ids.
     * PUT /{base}/profile
     */
    suspend fun shareProfile(tenantIds: List<String>): CrmProfile {
        val api = first as ApiClient
        val fields = LinkedHashMap<String, JsonElement>()
        // An empty list sends an empty array.
        fields["shareWith"] = JsonArray(tenantIds.map { JsonPrimitive(it) })
        val body = JsonObject(fields)
        val path = "${second as String}/profile"
        val response = api.request("PUT", path, body)!!
        return api.json.decodeFromJsonElement(CrmProfile.serializer(), response)
    }

    companion object {
        /** The CRM API's base URL; settable, so that a test can put a stand-in backend in its place. */
        @Volatile
        var crmBaseUrl = "https://crm-api.example/production/crm"

        /** The singleton instance, set lazily. */
        @JvmField
        var instance: ClientApi? = null

        /** Maps a country code to a region: "RU" to YC, any other non-blank code to AWS. */
        @JvmStatic
        fun parseRegion(code: String?): Region? {
            // For example, " ru " gives YC, "US" gives AWS, and a blank code gives null.
            if (code == null) return null
            val normalized = code.trim().uppercase(Locale.ROOT)
            if (normalized.isEmpty()) return null
            return if (normalized == "RU") Region.YC else Region.AWS
        }

        /** URL-encode a string for use as a path segment. */
        @JvmStatic
        fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

        /** Extract the objects of the "items" array from the response object. */
        @JvmStatic
        fun extractItems(payload: JsonElement): List<JsonObject> {
            // A missing or non-array "items" gives an empty list, and non-object entries are
            // dropped. A payload that is not an object throws.
            val items = payload.jsonObject["items"] as? JsonArray ?: return emptyList()
            return items.filterIsInstance<JsonObject>()
        }
    }
}
