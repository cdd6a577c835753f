package app.client

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Bundle
import android.util.Range
import android.util.Size
import android.util.SparseArray
import api.ApiClient
import app.crm.ApiException
import crm.ApiResult
import app.crm.ClientPhoto
import app.crm.CrmClient
import app.crm.CrmInteraction
import app.crm.CrmProfile
import crm.ResponseCache
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import network.ApiMediator
import region.Region
import region.RegionEndpoints
import region.RegionMode
import region.RegionResult
import region.RegionSettings
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.time.Instant
import java.util.Locale

/**
 * Shared holder whose four slots carry different state depending on the
 * constructor used: CRM client operations, region resolution, deep-link
 * building, animation vectors, emoji metadata, stream spec building,
 * output size lookup, data initialisation and dependency sorting.
 */
@Suppress("UNCHECKED_CAST")
class ClientApi : U.u0_2 {
    /**
     * The meaning of each slot depends on the constructor that filled it. A method cast against a
     * slot filled by a different constructor throws ClassCastException.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null

    constructor()

    /** Deep-link state bound to the given navigation controller. */
    constructor(navController: v2.y_2) {
        val context = navController.a
        first = context
        // An Activity context relaunches its own class. Any other context falls back to the
        // package launch intent, or an empty Intent if the package has none.
        val intent = if (context is Activity) {
            Intent(context, context.javaClass)
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        }
        // The flags clear the existing task so the built stack replaces it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        second = intent
        fourth = ArrayList<v2.r_2>()
        third = navController.i()
    }

    constructor(name: String, primary: ArrayList<*>, secondary: ArrayList<*>, tertiary: ArrayList<*>) {
        first = name
        second = primary
        third = secondary
        fourth = tertiary
    }

    /**
     * Kind 20 leaves all four slots null; the U.C_2 constructor relies on this.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                first = R.f_2<Any?, Any?>()
                second = SparseArray<Any?>()
                third = R.k_2<Any?>()
                fourth = R.f_2<Any?, Any?>()
            }
            20 -> {}
            else -> {
                first = N1.c_2<Any?>(10)
                second = R.w_2<Any?, Any?>()
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
        }
    }

    /** Builds the codepoint table and lookup trie from the emoji metadata list. */
    constructor(typeface: Typeface, metadataList: j2.b_2) {
        fourth = typeface
        first = metadataList
        third = i2.s_2(1024)
        // A field offset of zero means the list field is absent, so the length is 0. The slot is a
        // relative position: the int stored there points ahead to the vector start, whose first
        // int is the element count.
        val listOffset = metadataList.a(6)
        val listLength = if (listOffset != 0) {
            val vectorPosition = listOffset + metadataList.h
            val vectorStart = (metadataList.y as ByteBuffer).getInt(vectorPosition) + vectorPosition
            (metadataList.y as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        second = CharArray(listLength * 2)
        // This re-reads the same field as listLength, so itemCount equals listLength and index * 2
        // stays inside the array.
        val itemsOffset = metadataList.a(6)
        val itemCount = if (itemsOffset != 0) {
            val vectorPosition = itemsOffset + metadataList.h
            val vectorStart = (metadataList.y as ByteBuffer).getInt(vectorPosition) + vectorPosition
            (metadataList.y as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        for (index in 0 until itemCount) {
            val item = i2.v_2(this, index)
            val table = item.c()
            val codepointOffset = table.a(4)
            val codepoint = if (codepointOffset != 0) (table.y as ByteBuffer).getInt(codepointOffset + table.h) else 0
            Character.toChars(codepoint, second as CharArray, index * 2)
            // The range end is item.b() - 1, so a length of zero would give -1; this check rejects
            // it first.
            U6.d6_2.a("invalid metadata codepoint length", item.b() > 0)
            (third as i2.s_2).a(item, 0, item.b() - 1)
        }
    }

    constructor(animations: U.s_2) {
        first = animations
    }

    constructor(spec: U.C_2) : this(v6.j(20, spec))

    /** Checks that every added destination exists in the navigation graph. */
    fun validateDestinations() {
        // This throws on the first destination that is missing from the graph.
        for (destination in fourth as ArrayList<v2.r_2>) {
            val destinationId = destination.a
            if (findDestination(destinationId) == null) {
                val displayName = U6.G5_2.b(first as Context, destinationId)
                throw IllegalArgumentException(
                    "Navigation destination $displayName cannot be found in the navigation graph " +
                        (third as v2.v_2?)
                )
            }
        }
    }

    /**
     * The output vector is allocated once, shaped from initialVelocity, and then overwritten on
     * every call. Callers must copy the result if they keep it. P, S and t each use a different
     * slot (fourth, third, second) so their outputs never alias.
     */
    override fun P(initialValue: U.r_2, targetValue: U.r_2, initialVelocity: U.r_2): U.r_2 {
        if (fourth as U.r_2? == null) {
            fourth = initialVelocity.c()
        }
        val size = (fourth as U.r_2).b()
        for (index in 0 until size) {
            (fourth as U.r_2).e(
                index,
                (first as U.s_2).get(index).e(initialValue.a(index), targetValue.a(index), initialVelocity.a(index))
            )
        }
        return fourth as U.r_2
    }

    override fun S(playTimeNanos: Long, initialValue: U.r_2, targetValue: U.r_2, initialVelocity: U.r_2): U.r_2 {
        if (third as U.r_2? == null) {
            third = initialVelocity.c()
        }
        val size = (third as U.r_2).b()
        for (index in 0 until size) {
            (third as U.r_2).e(
                index,
                (first as U.s_2).get(index)
                    .c(playTimeNanos, initialValue.a(index), targetValue.a(index), initialVelocity.a(index))
            )
        }
        return third as U.r_2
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
        return when (val r = (fourth as ApiMediator).submitRequest("POST", path, body, "interaction_add")) {
            is ApiResult.Success -> api.json.decodeFromJsonElement(CrmInteraction.serializer(), r.body!!)
            is ApiResult.NoConnectivity -> interaction
        }
    }

    /**
     * The overall duration is the longest component duration. With zero components it is 0.
     */
    override fun c(initialValue: U.r_2, targetValue: U.r_2, initialVelocity: U.r_2): Long {
        var duration = 0L
        for (index in 0 until initialValue.b()) {
            duration = Math.max(
                duration,
                (first as U.s_2).get(index).d(initialValue.a(index), targetValue.a(index), initialVelocity.a(index))
            )
        }
        return duration
    }

    fun buildStreamSpec(): androidx.camera.core.impl.f_2 {
        // All missing names go into one message, for example "Missing required properties:
        // resolution dynamicRange". The fourth slot is optional.
        var missing = if (first as Size? == null) " resolution" else ""
        if (second as B.z? == null) {
            missing = missing + " dynamicRange"
        }
        if (third as Range<*>? == null) {
            missing = missing + " expectedFrameRateRange"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return androidx.camera.core.impl.f_2(
            first as Size,
            second as B.z,
            third as Range<Int>,
            fourth as androidx.camera.core.impl.G_2?
        )
    }

    /**
     * Update a client's status and record the change as an interaction.
     * PUT /{base}/clients/{id} with status and lastContactAt, then
     * POST /{base}/clients/{id}/interactions.
     */
    suspend fun updateStatus(clientId: String, author: String, status: String, note: String) {
        // One timestamp is used for both lastContactAt and the interaction.
        val now = Instant.now().toString()
        val statusPatch = buildJsonObject {
            put("status", status)
            put("lastContactAt", now)
        }
        // The update runs first; if it throws, no interaction is recorded.
        updateClient(clientId, statusPatch)

        val statusInteraction = CrmInteraction(897, clientId, "STATUS_CHANGE", note, author, status, now)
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
        return when (val r = (fourth as ApiMediator).submitRequest("POST", path, body, "client_create")) {
            is ApiResult.Success -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.body!!)
            is ApiResult.NoConnectivity -> client.copy(id = "local-${r.requestId}")
        }
    }

    /**
     * Build a task stack that deep links to the added destinations.
     */
    fun createDeepLinkBuilder(): D1.B_2 {
        val graph = third as v2.v_2?
        checkNotNull(graph) {
            "You must call setGraph() before constructing the deep link"
        }
        val destinations = fourth as ArrayList<v2.r_2>
        check(destinations.isNotEmpty()) {
            "You must call setDestination() or addDestination() before constructing the deep link"
        }
        val destinationDeepLinkIds = ArrayList<Int>()
        val destinationDeepLinkArgs = ArrayList<Bundle?>()
        val context = first as Context
        var previous: v2.t_2? = null
        for (destination in destinations) {
            val destinationId = destination.a
            val node = findDestination(destinationId)
            if (node == null) {
                val displayName = U6.G5_2.b(context, destinationId)
                throw IllegalArgumentException(
                    "Navigation destination $displayName cannot be found in the navigation graph $graph"
                )
            }
            // Each id is paired with the same destination's args, so the id and args lists stay
            // the same length and index-aligned. Passing the previous node makes the path relative
            // to it.
            for (id in node.p(previous)) {
                destinationDeepLinkIds.add(id)
                destinationDeepLinkArgs.add(destination.b)
            }
            previous = node
        }
        val ids = destinationDeepLinkIds.toIntArray()
        val intent = second as Intent
        intent.putExtra("android-support-nav:controller:deepLinkIds", ids)
        intent.putParcelableArrayListExtra("android-support-nav:controller:deepLinkArgs", destinationDeepLinkArgs)
        val taskStackBuilder = D1.B_2(context)
        // The copy is taken after the ids and args extras are set, so it carries them.
        taskStackBuilder.b(Intent(intent))
        val intents = taskStackBuilder.h
        for (i in 0 until intents.size) {
            val item = intents[i] as Intent?
            item?.putExtra("android-support-nav:controller:deepLinkIntent", intent)
        }
        return taskStackBuilder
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
        val edges = (second as R.w_2<Any?, ArrayList<Any?>?>).get(node)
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

    suspend fun runInitialization() {
        val tasks = third as List<*>?
        val dataStore = fourth as d2.P_2<Any?>
        // Null or empty task lists take the direct path without running tasks.
        val data = if (tasks == null || tasks.isEmpty()) {
            d2.P_2.d(dataStore, false) as d2.c_2<Any?>
        } else {
            dataStore.e().b(d2.m_2(dataStore, this, null)) as d2.c_2<Any?>
        }
        (fourth as d2.P_2<Any?>).M.x(data)
    }

    /** Breadth-first search of the navigation graph for [destinationId]. */
    fun findDestination(destinationId: Int): v2.t_2? {
        val hierarchy = ArrayDeque<v2.t_2>()
        // The graph must be set, or this throws. The root is checked first, and breadth-first
        // order returns the shallowest match.
        hierarchy.addLast((third as v2.v_2?)!!)
        while (!hierarchy.isEmpty()) {
            val node = hierarchy.removeFirst()
            if (node.Q == destinationId) {
                return node
            }
            if (node is v2.v_2) {
                val iterator = v2.u_2(node)
                while (iterator.hasNext()) {
                    hierarchy.addLast(iterator.next() as v2.t_2)
                }
            }
        }
        return null
    }

    /**
     * Fetch a client by id through the response cache.
     * Returns null when the backend reports the client as not found.
     */
    suspend fun fetchClient(clientId: String): CrmClient? {
        return try {
            (third as ResponseCache).getOrFetch("client:$clientId", CrmClient.serializer()) {
                (first as ApiClient).request("GET", "${second as String}/clients/${urlEncode(clientId)}")
            } as CrmClient?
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

    fun getOutputSizes(format: Int): Array<Size>? {
        val cache = third as HashMap<Int, Array<Size>?>
        // Only non-empty results are cached. Clones keep callers from changing cached arrays.
        if (cache.containsKey(format)) {
            return cache[format]?.clone()
        }
        val outputSizes: Array<Size>? = ((first as b4.d_2).w as StreamConfigurationMap).getOutputSizes(format)
        if (outputSizes != null && outputSizes.isNotEmpty()) {
            val sizes = (second as u.k0).h(outputSizes, format)
            cache[format] = sizes
            return sizes.clone()
        }
        // Null or empty results are not cached, so each later call queries the map again and logs
        // again. The raw value is returned.
        F4.c_2.f("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format $format")
        return outputSizes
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

    override fun t(playTimeNanos: Long, initialValue: U.r_2, targetValue: U.r_2, initialVelocity: U.r_2): U.r_2 {
        if (second as U.r_2? == null) {
            second = initialValue.c()
        }
        val size = (second as U.r_2).b()
        for (index in 0 until size) {
            (second as U.r_2).e(
                index,
                (first as U.s_2).get(index)
                    .b(playTimeNanos, initialValue.a(index), targetValue.a(index), initialVelocity.a(index))
            )
        }
        return second as U.r_2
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
        return when (val r = (fourth as ApiMediator).submitRequest("PUT", path, body, "client_update")) {
            is ApiResult.Success -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.body!!)
            is ApiResult.NoConnectivity -> CrmClient(id = clientId)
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

    /** Runs [runInitialization] once, guarded by the mutex and the completion flag. */
    suspend fun initializeOnce() {
        // This is a fast path without the lock. The flag is checked again under the lock because
        // another caller may have finished while this one waited.
        if ((second as O8.o_2).T()) {
            return
        }
        val mutex = first as W8.c_2
        mutex.d(null)
        try {
            if ((second as O8.o_2).T()) {
                return
            }
            // The flag is set only after initialization returns. If it throws, the lock is still
            // released and a later call retries.
            runInitialization()
            (second as O8.o_2).W(Unit)
        } finally {
            mutex.f(null)
        }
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
        return when (val r = (fourth as ApiMediator).submitRequest("PUT", path, body, "client_update")) {
            is ApiResult.Success -> api.json.decodeFromJsonElement(CrmClient.serializer(), r.body!!)
            is ApiResult.NoConnectivity -> client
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

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, taskExecutor: b3.a_2): ClientApi {
            // Synchronized, so only one instance is built. Later calls ignore their context and
            // executor. The application context is stored so the instance does not hold the
            // caller's Activity.
            if (instance == null) {
                val created = ClientApi()
                val applicationContext = context.applicationContext
                created.first = W2.a_2(applicationContext, taskExecutor)
                created.second = W2.b_2(applicationContext, taskExecutor)
                created.third = W2.g_2(applicationContext, taskExecutor)
                created.fourth = W2.h_2(applicationContext, taskExecutor)
                instance = created
            }
            return instance!!
        }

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
