package app.crm

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.io.IOException

/**
 * Read-through cache over a Preferences DataStore.
 *
 * Each call site owns its own cache key and KSerializer; values are stored
 * as JSON strings.
 */
class OfflineCacheRepository(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Unknown keys are ignored so that cached JSON with extra fields still decodes. Otherwise
     * readCached would return null for that entry.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Reads a cached value for [key]. Returns null when nothing has been
     *  cached yet, or when the stored value cannot be read or decoded with
     *  [serializer]. */
    suspend fun <T> readCached(key: String, serializer: KSerializer<T>): T? {
        val prefKey = stringPreferencesKey(key)
        // Any read failure is treated like a missing key, so callers cannot tell the two cases
        // apart.
        val raw = runCatching { appContext.offlineStore.data.first()[prefKey] }.getOrNull() ?: return null
        return runCatching { json.decodeFromString(serializer, raw) }.getOrNull()
    }

    /** Read-through: primes the cache from `fetch()` on success; on a network
     *  failure (`IOException`) serves the last cached value instead. Any other
     *  failure, including ApiException, is rethrown unchanged. If the failure
     *  is a network error but nothing has been cached yet, it is rethrown
     *  too. */
    suspend fun <T> fetchWithFallback(key: String, serializer: KSerializer<T>, fetch: suspend () -> T): T {
        return try {
            val value = fetch()
            // The cache is written before returning so that a later network failure can serve this
            // value. A failed write never fails the fetch.
            writeCached(key, value, serializer)
            value
        } catch (fetchError: Throwable) {
            // ApiException is matched before IOException, so it is always rethrown and never
            // answered from the cache.
            when (fetchError) {
                is ApiException -> throw fetchError
                is IOException -> {
                    // When nothing is cached, or the cached value fails to decode, the original
                    // network error propagates.
                    val cached = readCached(key, serializer) ?: throw fetchError
                    Timber.w("Serving cached value after a network failure")
                    cached
                }
                else -> throw fetchError
            }
        }
    }

    /** Writes [value] to [key]'s cache. Failures are logged and swallowed. */
    private suspend fun <T> writeCached(key: String, value: T, serializer: KSerializer<T>) {
        runCatching {
            val prefKey = stringPreferencesKey(key)
            // This overwrites any earlier value stored under the same key.
            appContext.offlineStore.edit { prefs -> prefs[prefKey] = json.encodeToString(serializer, value) }
        }.onFailure {
            Timber.e("Failed to write offline cache")
        }
    }
}
