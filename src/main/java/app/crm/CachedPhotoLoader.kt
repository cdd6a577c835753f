package app.crm

import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber

/**
 * Фото CRM с кэшем на диске. Файл кладётся под именем
 * crm-photo-<key>, где все символы кроме [A-Za-z0-9] заменены на `_`.
 *
 * При кэш-хите сеть не трогаем; иначе URL берётся у presign-endpoint и
 * файл скачивается. При ошибке файл удаляется и возвращается null.
 */
private class CachedPhotoLoader(
    private val repository: MenuRepository,
    private val key: String,
) {
    suspend fun load(): File? {
        // Different keys can share a file: "a/b" and "a_b" both become crm-photo-a_b.
        val name = "crm-photo-" + Regex("[^A-Za-z0-9]").replace(key, "_")
        val cached = File(repository.file, name)
        // A zero-length file counts as a miss, so an empty leftover is fetched again.
        if (cached.exists() && cached.length() > 0) return cached
        return try {
            // The second '/'-separated segment of key; empty when key has no '/'.
            val accountId = key.split('/').getOrNull(1).orEmpty()
            val response = repository.storeSession.request(
                method = "POST",
                url = "${app.client.ClientApi.crmBaseUrl}/photos/presign",
                body = repository.buildRequest(accountId, "get", key),
            ) ?: error("presign: пустой ответ")
            val url = response.jsonObject["url"]!!.jsonPrimitive.content
            val bytes = withContext(Dispatchers.IO, FetchBytesUseCase(repository.storeSession, url, null) as suspend CoroutineScope.() -> ByteArray)
            cached.writeBytes(bytes)
            cached
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            Timber.w(key)
            // Any failure, including a missing "url" field, lands here, and the possibly partial
            // file is removed so it is not served later.
            cached.delete()
            null
        }
    }
}

/** The cached file of photo [key], downloaded on a miss; null when it cannot be fetched. */
suspend fun MenuRepository.fetchFile(key: String): File? = CachedPhotoLoader(this, key).load()
