package app.crm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PhotoUploadJob(
    private val service: MenuRepository,
    private val path: String,
    private val contentType: String,
    private val bytes: ByteArray,
) {
    suspend fun run(): Pair<String, String> {
        val client = service.storeSession
        val token = service.buildRequest(path, "put", contentType = contentType)
        // A null presign response throws instead of returning a partial result.
        val presign = client.request(
            "POST",
            "${app.client.ClientApi.crmBaseUrl}/photos/presign",
            token,
        ) ?: throw IllegalStateException("presign: пустой ответ")

        val map = presign.jsonObject
        // If the presign response has no url or key, the !! here throws a NullPointerException.
        val url = map["url"]!!.jsonPrimitive.content
        val key = map["key"]!!.jsonPrimitive.content
        // The content type from the presign response wins, and the requested type is used when it
        // is absent.
        val type = map["contentType"]?.let { it.jsonPrimitive.content } ?: contentType

        withContext(Dispatchers.IO) {
            PhotoUploader(client, url, type, bytes).upload()
        }

        // File name of the stored key, without folders and extension
        val name = key.substringAfterLast('/', key).substringBeforeLast('.')
        // For example, key "users/u1/img.v2.png" gives the name "img.v2", and a key with no '/' or
        // '.' is kept whole.
        return Pair(name, key)
    }
}

/** Uploads [bytes] as a photo of client [clientId]; returns the file name and the storage key. */
suspend fun MenuRepository.saveFile(clientId: String, contentType: String, bytes: ByteArray): Pair<String, String> =
    PhotoUploadJob(this, clientId, contentType, bytes).run()

/** The presign request body for [op] ("put" or "get") on client [clientId]'s photo. */
fun MenuRepository.buildRequest(clientId: String, op: String, key: String? = null, contentType: String? = null) =
    MenuRepository.buildRequest(this, clientId, op, key, contentType, 0)
