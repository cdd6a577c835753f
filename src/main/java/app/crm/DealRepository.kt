/*
 * Client for a remote deals API. refreshDeals loads the deal list through the offline cache under
 * one key, with fetchDeals as the network source. Create and update encode a CrmDeal to JSON, drop
 * the read-only keys, pass the body through client.sanitize, send it and decode the reply back
 * into a CrmDeal. Every request URL is built from dealsBaseUrl at call time.
 */
package app.crm

import android.content.Context
import app.auth.AuthRepository
import app.auth2.TaggedMode
import java.net.URLEncoder
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class DealRepository(
    authRepository: AuthRepository,
    context: Context,
) {
    val client = TaggedMode(authRepository)
    /**
     * A getter, not a stored copy, so each request reads the current dealsBaseUrl and a
     * reassignment affects later calls.
     */
    val baseUrl get() = dealsBaseUrl

    val cache = OfflineCacheRepository(context)
    suspend fun refreshDeals() {
        cache.fetchWithFallback("deals:list", ListSerializer(CrmDeal.serializer())) { fetchDeals(this) }
    }

    suspend fun updateDealStage(dealId: String, newStage: String, lostReason: String?): CrmDeal {
        val body = client.sanitize(buildJsonObject {
            put("stage", newStage)
            // A blank reason is omitted, so "  " sends only the stage.
            if (lostReason != null && !lostReason.isBlank()) put("lostReason", lostReason)
        })
        // Encoding keeps an id containing "/" or "?" from changing the request path.
        val encodedId = URLEncoder.encode(dealId, "UTF-8")
        // A null response throws NullPointerException instead of returning a deal.
        val response = client.request("PUT", "$baseUrl/deals/$encodedId", body)!!
        return client.json.decodeFromJsonElement(CrmDeal.serializer(), response)
    }

    /** Create a new deal. Read-only fields are stripped before sending. */
    suspend fun createDeal(deal: CrmDeal): CrmDeal {
        // Encoding the whole deal and then filtering means any CrmDeal field not named in
        // readOnlyFields is sent.
        val fields = client.json.encodeToJsonElement(CrmDeal.serializer(), deal).jsonObject
            .filterKeys { it !in readOnlyFields }
        val body = client.sanitize(JsonObject(fields))
        val response = client.request("POST", "$baseUrl/deals", body)!!
        return client.json.decodeFromJsonElement(CrmDeal.serializer(), response)
    }

    /** Full edit of an existing deal. Read-only fields are stripped so only
     * the remaining fields are sent. */
    suspend fun updateDeal(deal: CrmDeal): CrmDeal {
        val fields = client.json.encodeToJsonElement(CrmDeal.serializer(), deal).jsonObject
            .filterKeys { it !in readOnlyFields }
        val body = client.sanitize(JsonObject(fields))
        val encodedId = URLEncoder.encode(deal.id, "UTF-8")
        val response = client.request("PUT", "$baseUrl/deals/$encodedId", body)!!
        return client.json.decodeFromJsonElement(CrmDeal.serializer(), response)
    }

    companion object {
        /** The deals API's base URL; settable, so that a test can put a stand-in backend in its place. */
        @Volatile
        var dealsBaseUrl = "https://api.example/production/crm"

        /**
         * Keys removed from create and update bodies; matching is exact and case-sensitive.
         */
        private val readOnlyFields = setOf(
            "id", "ownerSub", "ownerEmail", "createdAt", "updatedAt",
            "history", "wonAt", "lostAt", "deletedAt", "clientName",
        )
    }

}
