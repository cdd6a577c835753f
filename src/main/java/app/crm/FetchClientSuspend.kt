package app.crm

import app.client.ClientApi
import kotlinx.serialization.json.jsonObject

/**
 * Fetches a single CRM client by id. Throws [ApiException] with status 404
 * when the backend returns no body.
 */
class FetchClientSuspend(private val api: ClientApi, private val clientId: String) {
    suspend operator fun invoke(): CrmClient {
        // The id is URL-encoded so that characters such as '/' or '?' stay inside one path
        // segment.
        val raw = api.owner.request("GET", "${api.route}/clients/${ClientApi.urlEncode(clientId)}")
            ?: throw ApiException("not found", 404)
        // jsonObject throws if the body is not a JSON object.
        return api.owner.json.decodeFromJsonElement(CrmClient.serializer(), raw.jsonObject)
    }
}
