package app.crm

import app.client.ClientApi

/**
 * Fetches the tenant's client list. An empty response yields an empty list.
 */
class FetchClientsSuspend(private val api: ClientApi) {
    suspend operator fun invoke(): List<CrmClient> {
        // A null body means no clients here, not the 404 that the single-client fetch raises.
        val raw = api.owner.request("GET", "${api.route}/clients") ?: return emptyList()
        // One malformed item fails the whole list.
        return ClientApi.extractItems(raw).map {
            api.owner.json.decodeFromJsonElement(CrmClient.serializer(), it)
        }
    }
}
