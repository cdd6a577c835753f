/*
 * Fetches storage credentials from a session endpoint, checks the response, and keeps one cached
 * result in companion-object state. That state is shared by every instance, and resolveCredentials
 * guards it with a mutex. resolveCredentials returns the cached credentials while they match the
 * actor and tenant and their refresh time is still ahead. Otherwise loadCredentials posts the
 * request and retries once on 401 with a refreshed token. Every failure goes through reportError,
 * which sets a ten-minute backoff during which cache misses return null.
 */
package app.auth2

import app.store.SessionStore
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Resolves short-lived storage credentials from the admin storage session endpoint and caches
 * them per actor and tenant.
 */
class SessionCredentialsProvider2(
  private val tokenProvider: suspend () -> String?,
  private val sessionIdProvider: suspend () -> String?,
  private val onUnauthorized: (suspend () -> String?)?,
  private val store: SessionStore,
  private val http: OkHttpClient = LazyClientHolder.client,
  private val clock: () -> Long = { System.currentTimeMillis() },
) {
  companion object {
    /**
     * Shared by all instances: the last loaded session, the time until which loads are skipped
     * after a failure, and whether a failure has already been logged.
     */
    @Volatile private var cachedSession: CachedSession? = null
    @Volatile private var cacheExpiry = 0L
    @Volatile private var errorReported = false
    private val mutex = Mutex()
    private val JSON_MEDIA_TYPE = "application/json".toMediaType()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Clears all shared state, so the next resolve reaches the network and the next failure is
     * logged again.
     */
    fun reset() {
      cachedSession = null
      cacheExpiry = 0L
      errorReported = false
    }
  }

  suspend fun resolveCredentials(actor: String, tenant: String): StorageCredentials? =
    mutex.withLock {
      val now = clock()
      val cached = cachedSession
      if (
        cached != null &&
        cached.actor == actor &&
        cached.tenant == tenant &&
        cached.refreshAtMs > now
      ) {
        return@withLock cached.credentials
      }
      // During the backoff, a miss returns null without any request. For example, a failure at t=0
      // blocks loads until t=600000 ms.
      if (now < cacheExpiry) return@withLock null
      loadCredentials(actor, tenant)
    }

  fun reportError(errorType: String) {
    // Each failure pushes the backoff to ten minutes from now, but only the first failure since
    // reset is logged.
    cacheExpiry = clock() + 10 * 60_000L
    if (!errorReported) {
      errorReported = true
      Timber.w("storage session broker failed: %s", errorType)
    }
  }

  // Returns the status code and body text, running the blocking call on the IO dispatcher. An
  // IOException propagates to the caller.
  suspend fun postSession(baseUrl: String, token: String): Pair<Int, String> {
    val request = Request.Builder().apply {
      url("$baseUrl/admin/storage/session")
      header("Authorization", "Bearer $token")
      post("{}".toRequestBody(JSON_MEDIA_TYPE))
    }.build()
    return withContext(Dispatchers.IO) {
      http.newCall(request).execute().use { it.code to it.body!!.string() }
    }
  }

  suspend fun loadCredentials(actor: String, tenant: String): StorageCredentials? {
    // The bearer token comes from sessionIdProvider and the base address from tokenProvider. If
    // either is null or throws, the load ends with null without reporting or setting a backoff.
    val token = runCatching { sessionIdProvider() }.getOrNull() ?: return null
    val baseSource = runCatching { tokenProvider() }.getOrNull() ?: return null
    val baseUrl = baseSource.trimEnd('/')
    var response = try {
      postSession(baseUrl, token)
    } catch (e: IOException) {
      reportError("network")
      return null
    }
    var status = response.first
    var body = response.second
    val refresh = onUnauthorized
    // On 401, retry once if a different token can be obtained.
    if (status == 401 && refresh != null) {
      val newToken = runCatching { refresh() }.getOrNull()
      // A refresh that yields the same token is not retried, so the 401 is reported below as
      // http_401.
      if (newToken != null && newToken != token) {
        response = try {
          postSession(baseUrl, newToken)
        } catch (e: IOException) {
          reportError("network")
          return null
        }
        status = response.first
        body = response.second
      }
    }
    // Any status outside 2xx, including a 401 that survived the retry, is reported with its code,
    // for example http_503.
    if (status !in 200..299) {
      reportError("http_$status")
      return null
    }
    val dto = runCatching { json.decodeFromString(HttpResponse.serializer(), body) }.getOrNull()
      ?: run {
        reportError("bad_response")
        return null
      }
    if (dto.cloud != "aws" && dto.cloud != "yc") {
      reportError("bad_response")
      return null
    }
    val tenantId = dto.tenant
    // A blank or absent tenant in the response is accepted; only a different non-blank tenant is
    // rejected.
    if (tenantId != null && !tenantId.isBlank() && tenantId != tenant) {
      reportError("tenant_mismatch")
      return null
    }
    val creds = dto.credentials
    if (creds == null || creds.accessKeyId.isBlank() || creds.secretAccessKey.isBlank() || creds.sessionToken.isBlank()) {
      reportError("no_credentials")
      return null
    }
    val now = clock()
    val expiresIn = dto.expiresIn
    val dtoExp = creds.expiration?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
    // Expiry uses the ISO-8601 expiration if it parses, then expiresIn seconds, then a 30 s
    // fallback. For example, expiresIn 3600 at now=0 gives 3600000 ms.
    val expiresAtMs = when {
      dtoExp != null -> dtoExp
      expiresIn != null && expiresIn > 0 -> now + expiresIn * 1000
      else -> now + 30_000
    }
    // The expiry is passed on in whole seconds, so 3600999 ms becomes 3600.
    val result = StorageCredentials(
      expiresAtMs / 1000,
      creds.accessKeyId,
      creds.secretAccessKey,
      creds.sessionToken,
    )
    // Refresh five minutes before expiry, but no sooner than 30 s from now. For example, at now=0
    // an expiry of 3600000 gives 3300000, while an expiry of 60000 gives 30000.
    val refreshAtMs = maxOf(now + 30_000, expiresAtMs - 5 * 60_000)
    // Replaces any session cached for another actor or tenant. The backoff time and the logged
    // flag are left as they were.
    cachedSession = CachedSession(actor, tenant, result, refreshAtMs)
    store.save(creds)
    return result
  }
}
