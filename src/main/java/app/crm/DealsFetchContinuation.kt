/*
 * Fetches the deals list and decodes each object in the response's "items" array. A null response
 * or a missing or non-array "items" yields an empty list.
 */
package app.crm

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

suspend fun fetchDeals(repository: DealRepository): List<CrmDeal> {
    val response = repository.client.request("GET", "${repository.baseUrl}/deals")
        ?: return emptyList()
    val items = response.jsonObject["items"] as? JsonArray
        ?: return emptyList()
    // Non-object entries are skipped, but a malformed object makes decoding throw.
    return items.mapNotNull { it as? JsonObject }
        .map { repository.client.json.decodeFromJsonElement(CrmDeal.serializer(), it) }
}
