/*
 * Keeps one base URL per instance, chosen by `variant`, and sends JSON requests through a
 * `TaggedMode` wrapper built from the auth repository. It then reads the returned JSON with that
 * wrapper's `json` decoder. The methods cover flyer printing, binding, fetching and listing, plus
 * support sessions, nearby places, an ok check and a list of secret fields. Most append a path or
 * query to the base, but `checkOk` and `fetchSecrets` call the base itself. Failure handling
 * differs by method: some let exceptions reach the caller, while others log or drop them and
 * return an empty or default result.
 */
package app.crm

import app.auth.AuthRepository
import app.auth2.TaggedMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.URLEncoder
import timber.log.Timber

/**
 * `variant` picks the base URL once: 1 gives `crmUrl`, 2 gives `functionsAUrl`, 3 gives
 * `functionsBUrl`, and any other value, such as 0 or 7, gives `flyersUrl`.
 */
class FlyerApiClient(authRepository: AuthRepository, variant: Int) {
    companion object {
        /** Variants 2 (support sessions) and 3 (admin API keys); settings so runs can point them at this machine. */
        var functionsAUrl = "https://functions-a.example"
        var functionsBUrl = "https://functions-b.example"
        /** Variant 1's base URL (nearby places); a setting so runs can point it at this machine. */
        var crmUrl = "https://crm.example"
        /** The gateway's flyers base URL (the other variants); a setting so runs can point it at this machine. */
        var flyersUrl = "https://gateway.example/production/crm/flyers"
    }

    private val http = TaggedMode(authRepository)

    /**
     * The companion URLs are read only here, during construction, so reassigning them affects
     * clients created afterwards but not this one.
     */
    private val baseUrl = when (variant) {
        1 -> crmUrl
        2 -> functionsAUrl
        3 -> functionsBUrl
        else -> flyersUrl
    }

    suspend fun printFlyer(lang: String): String {
        val result = http.request("POST", "$baseUrl/print", buildJsonObject { put("lang", lang) })
        // Returns the text of `id`, without JSON quotes, or an empty string when there is no
        // response or `id` is missing or not a primitive.
        return (result?.jsonObject?.get("id") as? JsonPrimitive)?.content ?: ""
    }

    suspend fun bindFlyer(flyerId: String, clientId: String, clientName: String?) {
        http.request("POST", "$baseUrl/bind", buildJsonObject {
            put("flyerId", flyerId)
            put("clientId", clientId)
            // A null `clientName` is left out of the body rather than sent as a JSON null.
            if (clientName != null) put("clientName", clientName)
        })
    }

    suspend fun fetchFlyer(flyerId: String): FlyerDetail {
        val encoded = URLEncoder.encode(flyerId, "UTF-8")
        // A null response yields a detail with null meta and two empty lists instead of an error.
        val result = http.request("GET", "$baseUrl/$encoded", null) ?: return FlyerDetail(null, emptyList(), emptyList())
        val obj = result.jsonObject
        val meta = (obj["meta"] as? JsonObject)?.let { http.json.decodeFromJsonElement(FlyerMeta.serializer(), it) }
        // A missing `codes` array gives an empty list, and entries that are not objects are
        // skipped before decoding; `events` works the same way.
        val codes = (obj["codes"] as? JsonArray)?.filterIsInstance<JsonObject>()?.map { http.json.decodeFromJsonElement(FlyerCode.serializer(), it) } ?: emptyList()
        val events = (obj["events"] as? JsonArray)?.filterIsInstance<JsonObject>()?.map { http.json.decodeFromJsonElement(FlyerEvent.serializer(), it) } ?: emptyList()
        return FlyerDetail(meta, codes, events)
    }

    suspend fun listClientItems(clientId: String?): List<FlyerSummary> {
        // With a null `clientId` no query is added, so the request goes to the bare base URL.
        val query = if (clientId != null) "?clientId=${URLEncoder.encode(clientId, "UTF-8")}" else ""
        val result = http.request("GET", "$baseUrl$query", null) ?: return emptyList()
        val itemsArray = result.jsonObject["items"] as? JsonArray ?: return emptyList()
        return itemsArray.filterIsInstance<JsonObject>().map { http.json.decodeFromJsonElement(FlyerSummary.serializer(), it) }
    }

    suspend fun endSession(sessionId: String, targetOwnerId: String) {
        val base = baseUrl
        // A blank base skips the call silently, so the session is not ended and nothing reports
        // it.
        if (base.isBlank()) return
        try {
            http.request("POST", "$base/end-session", buildJsonObject {
                put("sessionId", sessionId)
                put("targetOwnerId", targetOwnerId)
            })
        } catch (e: ApiException) {
            // `ApiException` is rethrown without logging, while other exceptions are logged first;
            // the caller sees every failure either way.
            throw e
        } catch (e: Exception) {
            Timber.w(e)
            throw e
        }
    }

    suspend fun listSessions(targetOwnerId: String): List<SupportSessionRecord> {
        val base = baseUrl
        if (base.isBlank()) return emptyList()
        return try {
            val encoded = URLEncoder.encode(targetOwnerId, "UTF-8")
            val result = http.request("GET", "$base/sessions?targetOwnerId=$encoded", null) ?: return emptyList()
            val array = result.jsonObject["sessions"] as? JsonArray ?: return emptyList()
            array.filterIsInstance<JsonObject>().map { http.json.decodeFromJsonElement(SupportSessionRecord.serializer(), it) }
        } catch (e: Exception) {
            Timber.w(e)
            emptyList()
        }
    }

    suspend fun searchPlaces(lat: Double, lng: Double, radius: Int): List<PlaceResult> {
        // The numbers are written with their default text form, for example `lat` 52.5 becomes
        // "52.5".
        val url = "$baseUrl/api/places?lat=$lat&lng=$lng&radius=$radius"
        // Only the request is guarded here, so a failed call gives an empty list, but a decoding
        // error in the results still throws.
        val result = runCatching { http.request("GET", url, null) }.getOrNull() ?: return emptyList()
        val array = result.jsonObject["results"] as? JsonArray ?: return emptyList()
        return array.filterIsInstance<JsonObject>().map { http.json.decodeFromJsonElement(PlaceResult.serializer(), it) }
    }

    suspend fun peekSession(targetOwnerId: String): PeekResult {
        val base = baseUrl
        if (base.isBlank()) return PeekResult.NoSession
        return try {
            val encoded = URLEncoder.encode(targetOwnerId, "UTF-8")
            val result = http.request("GET", "$base/peek?targetOwnerId=$encoded", null)
            if (result != null) PeekResult.Ok(http.json.decodeFromJsonElement(SupportSessionPeekData.serializer(), result.jsonObject)) else PeekResult.NoSession
        } catch (e: ApiException) {
            // Status 401 maps to `Unauthorized`, and any other API status maps to `NoSession`.
            if (e.statusCode == 401) PeekResult.Unauthorized else PeekResult.NoSession
        } catch (e: Exception) {
            Timber.w(e)
            PeekResult.NoSession
        }
    }

    suspend fun requestSession(targetOwnerId: String, scope: String, businessName: String): RequestSupportSessionResult {
        val result = http.request("POST", "$baseUrl/request-session", buildJsonObject {
            put("targetOwnerId", targetOwnerId)
            put("scope", scope)
            put("businessName", businessName)
        })
        // A null response makes `!!` throw, and decoding errors also reach the caller.
        return http.json.decodeFromJsonElement(RequestSupportSessionResult.serializer(), result!!)
    }

    suspend fun checkOk(key: String, value: String): Boolean {
        val result = runCatching {
            http.request("POST", baseUrl, buildJsonObject { put(key, value) })
        }.getOrNull()
        // No response counts as failure; a response without an "ok" field counts as success.
        val ok = (result as? JsonObject)?.get("ok") ?: return result != null
        val primitive = ok.jsonPrimitive
        // `content` drops JSON quotes, so both `true` and `"true"` pass, while `1` or `"yes"`
        // fail.
        return runCatching { primitive.content == "true" }.getOrDefault(false)
    }

    suspend fun fetchSecrets(): Map<String, String> {
        val result = runCatching { http.request("GET", baseUrl, null) }.getOrNull() ?: return emptyMap()
        val secrets = result.jsonObject["secrets"] as? JsonArray ?: return emptyMap()
        // Entries missing `field` or `lastChanged` are dropped, and `toMap` keeps the last entry
        // when two share a `field`.
        return secrets.filterIsInstance<JsonObject>().mapNotNull { obj ->
            val field = obj["field"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val lastChanged = obj["lastChanged"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            field to lastChanged
        }.toMap()
    }
}
