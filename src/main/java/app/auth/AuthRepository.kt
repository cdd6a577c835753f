/*
 * Keeps a signed-in session in two stores: a serialized QR session in a preferences DataStore and
 * a token record in AuthApi. It hands out tokens, identity claims and a per-provider storage
 * client from them. fetchUser returns the token record while it is unexpired and otherwise goes
 * through refreshTokens. refreshTokens checks a per-provider cooldown, serializes refreshes under
 * a companion-wide mutex and dispatches to the AWS or YC path, and each success is written back to
 * both stores through persistTokens. A rejected refresh clears the tokens, throttling starts a
 * 30-second cooldown, and loadSession restores the QR session, seeds an empty token store from it
 * and may attach a brand to an older AWS record.
 */
package app.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.api.CloudApi
import app.api.YcAuthClient
import app.api.AuthException as ApiAuthException
import app.auth2.AuthChallenge
import app.auth2.AuthException
import app.auth2.CognitoRequests
import app.auth2.CredentialsIdentity
import app.auth2.ResolvedCredentials
import app.auth2.S3Client
import app.auth2.SessionCredentialsProvider
import app.auth2.TokenClaims
import app.auth2.WriterStamp
import app.brand.ActiveBrand
import app.brand.AuthProvider
import app.brand.Brand
import app.brand.Brands
import app.brand.LoginSelection
import app.camera.AuthApi
import app.storage.AwsStorageClient
import app.storage.StorageClient
import app.storage.YcStorageClient
import app.ui.ClockSkew
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

/**
 * A top-level delegate, so every AuthRepository in the process shares one DataStore for this file
 * name; DataStore does not allow two active instances on the same file.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_session_storage")

/**
 * Keeps the signed-in QR session and the stored tokens, and refreshes the tokens
 * against AWS or YC depending on the session's provider.
 */
class AuthRepository(context: Context) {
    val dataStore = context.dataStore
    val authApi = AuthApi(context)
    private val remoteAuth = CognitoRequests()
    private val ycAuthFactory: (Brand) -> YcAuthClient = { brand -> YcAuthClient(brand) }
    private val pendingLoginReader: () -> LoginSelection? = { LoginSelection.read(context) }
    // Despite its name, this is the Json configuration used to decode the saved QR session;
    // ignoreUnknownKeys lets JSON with extra fields still decode.
    val session = Json { ignoreUnknownKeys = true }
    val sessionJsonKey = stringPreferencesKey("qr_session_json")
    // Holds the restored or saved QR session, or null when there is none; loadSession,
    // saveSession, updateSession and signOut are the only writers.
    private val userState = MutableStateFlow<QrSession?>(null)
    val sessionState: StateFlow<QrSession?> = userState.asStateFlow()
    // The storage chain, each part built by ProviderLambda on first use.
    val sessionManager = lazy { ProviderLambda(1, this)() }
    val cacheHolder = lazy { ProviderLambda(4, this)() }
    val tokenHolder = lazy { ProviderLambda(3, this)() }
    val fallbackState = lazy { ProviderLambda(2, this)() }
    val storage = lazy { ProviderLambda(0, this)() }
    // The S3 client's upload hooks: the writer-owner tag and the writer-* metadata.
    val sessionWatcher: suspend (String, ResolvedCredentials) -> String? = { bucket, creds -> OwnerMetadataLambda(this)(bucket, creds) }
    val tokenWatcher: suspend (String, String, ResolvedCredentials) -> WriterStamp? = { bucket, key, creds -> UserMetadataLambda(this)(bucket, key, creds) }
    // These casts run on every access, so the first access builds the lazy value, and a value of
    // another type throws ClassCastException.
    private val credentialsProvider get() = tokenHolder.value as SessionCredentialsProvider
    private val identityCache get() = (sessionManager.value as CredentialsIdentity).cache
    val apiClient get() = fallbackState.value as S3Client
    // Passed as lambdas so CloudApi reads the id token and owner identity at call time, not once
    // at construction.
    private val idTokenProvider: suspend () -> String? = { getIdToken() }
    private val ownerMismatchProvider: suspend () -> Pair<String, String>? = { getOwnerIdentity() }
    // Building cloudApi forces fallbackState on first use, through apiClient.
    val cloudApi by lazy { CloudApi(apiClient, idTokenProvider, ownerMismatchProvider) }
    private val awsStorageClient: StorageClient by lazy { AwsStorageClient(cloudApi) }
    // Holds one YC storage client per brand id, reused across calls to getStorageClient.
    private val ycClients = ConcurrentHashMap<String, StorageClient>()

    private suspend fun refreshAws(tokens: AuthChallenge, refreshToken: String): AuthChallenge? {
        try {
            // The response is merged with the old record before saving, so the stored tokens come
            // from both the refresh result and the previous challenge.
            val refreshed = remoteAuth.refresh(tokens.clientId, refreshToken)
            return persistTokens(refreshed.mergeWith(tokens))
        } catch (e: AuthException) {
            // Each branch returns null; only the rejection codes remove the stored tokens, while
            // throttling only blocks further refreshes for a while.
            when (e.errorType) {
                "LimitExceededException", "TooManyRequestsException" -> {
                    startCooldown(AuthProvider.AWS)
                    Timber.w("AWS token refresh throttled")
                }

                "NotAuthorizedException", "UserNotFoundException",
                "UserNotConfirmedException", "PasswordResetRequiredException" -> {
                    Timber.w("AWS refresh token rejected")
                    markLoggedOut(tokens)
                }

                else -> Timber.w("AWS token refresh failed")
            }
            return null
        } catch (e: IOException) {
            // A network error leaves the stored tokens and cooldown untouched, so a later call can
            // try again.
            Timber.w("AWS token refresh failed: network error")
            return null
        }
    }

    private suspend fun refreshYc(tokens: AuthChallenge, refreshToken: String): AuthChallenge? {
        val brand = tokens.brand
        // The 45-second budget is measured from here, so it covers request time as well as the
        // waits between retries.
        val startedAt = System.nanoTime()
        var attempt = 0
        var retryable = false
        while (true) {
            try {
                // A fresh YcAuthClient is built for each attempt from the stored brand.
                val refreshed = ycAuthFactory(brand).refresh(refreshToken)
                return persistTokens(refreshed)
            } catch (e: ApiAuthException) {
                // Server answers are never retried; only IOException reaches the retry branch
                // below.
                when (e.code) {
                    "too_many_requests" -> {
                        startCooldown(AuthProvider.YC)
                        Timber.w("YC token refresh throttled")
                    }

                    "user_not_found", "invalid_token", "user_disabled" -> {
                        Timber.w("YC refresh token rejected")
                        markLoggedOut(tokens)
                    }

                    else -> Timber.w("YC token refresh failed")
                }
                return null
            } catch (e: IOException) {
                // Once a request has reached the server, later failures are worth retrying.
                retryable = retryable || !isOfflineError(e)
                // Delays run 1000, 3000, 6000 and 10000 ms, so at most five requests are made;
                // after the fourth retry attempt is 4 and getOrNull returns null. For example, if
                // 40 s have passed and the next delay is 6000 ms, then 46000 > 45000 and the loop
                // gives up.
                val delayMs = RETRY_DELAYS_MS.getOrNull(attempt)
                val elapsedMs = (System.nanoTime() - startedAt) / 1_000_000
                // If the first failure is an offline error, retryable is still false and the
                // method returns at once without waiting.
                if (!retryable || delayMs == null || delayMs + elapsedMs > 45_000L) {
                    Timber.w("YC token refresh failed (retryable=%s)", retryable)
                    return null
                }
                attempt++
                Timber.w("YC token refresh failed, retrying in %d ms (attempt %d)", delayMs, attempt)
                delay(delayMs)
            }
        }
    }

    /** Returns (sub, ownerId) when the id token's owner id differs from its subject. */
    suspend fun getOwnerIdentity(): Pair<String, String>? {
        val tokens = authApi.read()
        // Returns null for YC sessions, and for any record without a readable id token, owner id
        // or subject; refresh errors are swallowed by runCatching.
        if (tokens == null || tokens.provider == AuthProvider.YC) return null
        val idToken = runCatching { fetchIdToken(false) }.getOrNull() ?: return null
        val ownerId = TokenClaims.readClaim(idToken, "custom:ownerId")
            ?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val sub = TokenClaims.readClaim(idToken, "sub")
            ?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // For example, an ownerId of "abc" and a sub of "xyz" give ("xyz", "abc"); equal values
        // give null.
        return if (ownerId != sub) sub to ownerId else null
    }

    /** Returns the storage client for the current user's provider. */
    suspend fun getStorageClient(): StorageClient {
        val tokens = authApi.read()
        // Every provider other than YC, and the signed-out case, gets the shared AWS client.
        if (tokens == null || tokens.provider != AuthProvider.YC) return awsStorageClient
        val brand = tokens.brand
        // On a concurrent first call for a brand, getOrPut on a ConcurrentHashMap may build two
        // clients but keeps only one; the lambdas read the current tokens on each use.
        return ycClients.getOrPut(brand.id) {
            YcStorageClient(
                brand,
                { fetchIdToken(false) },
                { getOwnerId() },
                { getSubject() },
            )
        }
    }

    suspend fun getBrandKey() = loadBrand().brandKey

    suspend fun storeCachedToken(tokens: AuthChallenge) {
        authApi.save(tokens)
        // Dropping cached credentials and identities keeps S3 calls from reusing values built from
        // the previous tokens.
        credentialsProvider.invalidate()
        identityCache.clear()
    }

    suspend fun getBrandName() = loadBrand().name

    /** Resolves the brand of the stored session (or the default brand) and makes it active. */
    suspend fun loadBrand(): Brand {
        val tokens = authApi.read()
        val brand = tokens?.brand ?: Brands.DEFAULT
        // Each call also updates the global ActiveBrand, so getBrandKey, getBrandName and
        // getBrandTitle all have this side effect.
        ActiveBrand.current = brand
        ActiveBrand.isSignedIn = tokens != null
        return brand
    }

    // If a refresh fails or returns null, this falls back to the stored id token, which may be
    // expired or belong to a dormant record.
    suspend fun getIdToken(): String? =
        runCatching { fetchIdToken(false) }.getOrNull() ?: getCachedIdToken()

    suspend fun signOut() {
        // The saved QR session is removed before memory and the token store are cleared, so a
        // later loadSession cannot restore it.
        dataStore.edit { prefs -> prefs.remove(sessionJsonKey) }
        userState.value = null
        clearTokens()
    }

    suspend fun clearTokens() {
        authApi.clear()
        credentialsProvider.invalidate()
        identityCache.clear()
    }

    suspend fun getAccessToken(): String? = fetchUser(false)?.accessToken

    suspend fun getProvider(): AuthProvider = authApi.read()?.provider ?: AuthProvider.AWS

    suspend fun getEmail(): String? {
        // Sources are tried in order: the QR session, then the id token's email claim, then a user
        // lookup with the access token, whose errors yield null.
        userState.value?.let { return it.email }
        getIdToken()?.let { TokenClaims.readClaim(it, "email") }?.let { return it }
        return runCatching {
            val accessToken = getAccessToken() ?: return@runCatching null
            remoteAuth.getUser(accessToken)["email"]
        }.getOrNull()
    }

    suspend fun fetchIdToken(forceRefresh: Boolean): String? = fetchUser(forceRefresh)?.idToken

    suspend fun getOwnerId(): String {
        // A blank owner-id claim counts as missing and falls back to the subject.
        val ownerId = getIdToken()
            ?.let { TokenClaims.readClaim(it, "custom:ownerId") }
            ?.takeUnless { it.isBlank() }
        return ownerId ?: getSubject()
    }

    suspend fun getSubject(): String {
        getIdToken()?.let { TokenClaims.readClaim(it, "sub") }?.let { return it }
        // Throws when neither a sub claim nor a QR session is available.
        val session = userState.value ?: throw IllegalStateException("Not authenticated")
        return session.sub
    }

    suspend fun getBrandTitle() = loadBrand().title

    /** Copies refreshed tokens into the saved QR session, if there is one. */
    suspend fun updateSession(tokens: AuthChallenge) {
        // Does nothing without a saved QR session, so AuthApi-only sessions are not written to the
        // DataStore.
        val current = userState.value ?: return
        val updated = current.copy(
            idToken = tokens.idToken,
            refreshToken = tokens.refreshToken ?: current.refreshToken,
            accessToken = tokens.accessToken,
        )
        dataStore.edit { CredentialSaver(this, updated)(it) }
        userState.value = updated
    }

    /** Returns the stored tokens, refreshing them when expired or when [forceRefresh] is set. */
    suspend fun fetchUser(forceRefresh: Boolean): AuthChallenge? {
        val tokens = authApi.read() ?: return null
        if (tokens.dormant) return null
        // The time is converted to skew-adjusted epoch seconds; for example, 10_500 ms with an
        // offset of -1_000 ms gives 9.
        if (!forceRefresh && !tokens.isExpired((System.currentTimeMillis() + ClockSkew.offsetMillis) / 1000)) {
            return tokens
        }
        // An expired or forced record without a refresh token yields null rather than stale
        // tokens.
        if (tokens.refreshToken == null) return null
        return refreshTokens(tokens)
    }

    suspend fun hasSession(): Boolean {
        val tokens = authApi.read()
        // A dormant record makes this false even when a QR session is in memory; with no record,
        // only the QR session decides.
        if (tokens != null && tokens.dormant) return false
        if (tokens != null &&
            (tokens.refreshToken != null ||
                    !tokens.isExpired((System.currentTimeMillis() + ClockSkew.offsetMillis) / 1000))
        ) {
            return true
        }
        return userState.value != null
    }

    suspend fun getCachedIdToken(): String? = authApi.read()?.idToken

    suspend fun persistTokens(tokens: AuthChallenge): AuthChallenge {
        // The token store is written before the QR session, so callers reading authApi see the new
        // tokens first.
        authApi.save(tokens)
        updateSession(tokens)
        return tokens
    }

    suspend fun refreshTokens(tokens: AuthChallenge): AuthChallenge? {
        val provider = tokens.provider
        val refreshToken = tokens.refreshToken ?: return null
        val now = System.currentTimeMillis() + ClockSkew.offsetMillis
        // While a cooldown is active, this returns null without taking the lock or making a
        // network call.
        if (now < (cooldownUntil[provider] ?: 0L)) return null
        return refreshMutex.withLock {
            // Because the lock is shared by every instance, callers queued behind a refresh see
            // its result here instead of sending a second request with the same refresh token.
            val latest = authApi.read()
            // Another caller already refreshed these tokens while this one waited for the lock.
            if (latest != null && latest.idToken != tokens.idToken) return@withLock latest
            // NonCancellable keeps a cancelled caller from interrupting the network call and the
            // save that follows it.
            withContext(NonCancellable) {
                if (provider == AuthProvider.YC) {
                    refreshYc(tokens, refreshToken)
                } else {
                    refreshAws(tokens, refreshToken)
                }
            }
        }
    }

    /** Restores the saved QR session and fills in the token store from it. */
    suspend fun loadSession() {
        val stored = dataStore.data.first()[sessionJsonKey]
        // Undecodable JSON is treated like no saved session, and userState is then set to null.
        val session = stored?.let { raw ->
            runCatching { this.session.decodeFromString(QrSession.serializer(), raw) }.getOrNull()
        }
        userState.value = session
        // Seed the token store from the saved QR session when it is empty.
        if (session != null && authApi.read() == null) {
            // Provider and brand fields are left null here, which makes the record a candidate for
            // the brand assignment below.
            authApi.save(
                AuthChallenge(
                    session.idToken,
                    session.accessToken,
                    session.refreshToken,
                    session.clientId,
                    session.userPoolId,
                    null,
                    null,
                )
            )
        }
        val tokens = authApi.read()
        if (tokens != null) {
            val selection = pendingLoginReader()
            // Only a record with no provider and no brand domain, together with a pending AWS
            // login selection, can be assigned a brand.
            val migrated = if (tokens.circuit == null && tokens.brandDomain == null &&
                selection != null && selection.provider == AuthProvider.AWS
            ) {
                selection.brandKey?.takeUnless { it.isBlank() }?.let { key ->
                    if (Brands.byKey(key)?.provider == AuthProvider.AWS) {
                        tokens.copy(circuit = AuthProvider.AWS.wireName, brandDomain = key)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
            if (migrated != null) {
                Timber.i("Assigned brand %s to stored AWS session", migrated.brandDomain)
                authApi.save(migrated)
            }
        }
        // Refresh the active brand; failures are ignored.
        runCatching { loadBrand() }
    }

    suspend fun markLoggedOut(tokens: AuthChallenge) {
        // Always false, so the stored tokens are cleared.
        val keepOfflineSession = runCatching { false }.getOrDefault(false)
        if (!keepOfflineSession) {
            clearTokens()
            return
        }
        Timber.i("Marking stored session as logged out")
        authApi.save(tokens.copy(refreshToken = null, dormant = true))
        credentialsProvider.invalidate()
        identityCache.clear()
    }

    suspend fun saveSession(session: QrSession, provider: AuthProvider?, brandKey: String?) {
        // The QR session is saved to disk before memory and the token store, and the token record
        // takes the provider's wire name and brand key, both possibly null.
        dataStore.edit { CredentialSaver(this, session)(it) }
        userState.value = session
        authApi.save(
            AuthChallenge(
                session.idToken,
                session.accessToken,
                session.refreshToken,
                session.clientId,
                session.userPoolId,
                provider?.wireName,
                brandKey,
            )
        )
    }

    companion object {
        /**
         * These live in the companion, so all AuthRepository instances share one refresh lock and
         * one cooldown table.
         */
        private val refreshMutex = Mutex()
        /**
         * Cooldown ends are kept in skew-adjusted milliseconds, the same base that refreshTokens
         * compares against.
         */
        private val cooldownUntil = ConcurrentHashMap<AuthProvider, Long>()
        private val RETRY_DELAYS_MS = longArrayOf(1000L, 3000L, 6000L, 10000L)

        private fun startCooldown(provider: AuthProvider) {
            // For example, a skew-adjusted time of 100_000 ms blocks refreshes for that provider
            // until 130_000 ms.
            cooldownUntil[provider] = System.currentTimeMillis() + ClockSkew.offsetMillis + 30_000L
        }

        // Failures where the request never reached the server.
        private fun isOfflineError(e: IOException): Boolean = when (e) {
            is UnknownHostException, is ConnectException, is NoRouteToHostException -> true
            is SocketTimeoutException -> e.message?.contains("connect", ignoreCase = true) == true
            else -> false
        }
    }
}
