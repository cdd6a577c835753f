/*
 * Deletes one credential with a DELETE request built from the bearer token, adding force=1 when
 * forced, and returns the response's remaining field as an Int, or null if it is absent or
 * non-numeric.
 */
package app.passkey

import kotlinx.serialization.json.JsonPrimitive

class CredentialDeleter(
    private val api: PasskeyClient,
    private val credentialId: String,
    private val bearer: String,
    private val force: Boolean,
) {
    fun delete(): Int? {
        val url = PasskeyClient.buildCredentialUrl(api, credentialId).apply {
            if (force) {
                addQueryParameter("force", "1")
            }
        }.build()
        val req = api.newRequestBuilder(url, bearer).delete().build()
        return (PasskeyClient.execute(api, req)["remaining"] as? JsonPrimitive)?.content?.toIntOrNull()
    }
}
