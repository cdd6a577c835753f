/*
 * Runs passkey operations for the signed-in user against a brand-specific backend. Each server
 * call first builds an ApiSession through loadSession, which refuses device-code sessions and
 * picks a bearer token by auth provider, then runs the client request on the IO dispatcher. Calls
 * that change data on the server then bump the change counter. getOfferState combines ID-token
 * claims, a stored dismissal timestamp and the platform version into a prompt state.
 * isOfferEligible adds the account's passkey list on top of that state.
 */
package app.passkey

import android.content.Context
import android.os.Build
import app.auth.AuthRepository
import app.auth2.TokenClaims
import app.brand.AuthProvider
import app.brand.BrandHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The application context is kept so the stored preferences do not hold on to whatever Activity or
 * other context was passed in.
 */
class PasskeyManager(
    private val repository: AuthRepository,
    context: Context,
) {
    /**
     * loadSession calls this factory each time, so every session gets a new PasskeyClient for the
     * current brand.
     */
    private val apiFactory: (BrandHolder) -> PasskeyClient = { PasskeyClient(it) }
    val store: Context = context.applicationContext
    // Passkeys need Android 9 (API 28) or newer.
    private val supported: () -> Boolean = { Build.VERSION.SDK_INT >= 28 }
    /**
     * Returns epoch milliseconds and is used only by getOfferState.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }

    // Bumped after every successful change on the server so observers can reload.
    private val changeCounter = MutableStateFlow(0)
    val changes: StateFlow<Int> = changeCounter.asStateFlow()

    /**
     * Starts a registration on the server, has the client create a passkey from the returned
     * public-key JSON, and sends the parsed result back. Only then is the dismissal time stored,
     * so an exception anywhere earlier leaves the offer undismissed.
     */
    suspend fun dismissOffer(client: PasskeyClient2, label: String?, deviceName: String): PasskeyInfo? {
        val session = loadSession()
        val dismissStart = withContext(Dispatchers.IO) {
            session.api.startRequest(session.bearer)
        }
        val response = client.createPasskey(dismissStart.publicKeyJson)
        val attestation = PasskeyAssertionCodec.parseAssertion(response)
        val kind = repository.getProvider()
        // If the provider token is blank or cannot be fetched, the bearer already chosen by
        // loadSession is used instead.
        val token = selectProvider(kind) ?: session.bearer
        val status = withContext(Dispatchers.IO) {
            session.api.complete(token, dismissStart.challengeId, attestation, label, deviceName)
        }
        // Any stored value above zero makes getOfferState return DISMISSED before any other check.
        store.getSharedPreferences("lanmevia_passkey_prefs", Context.MODE_PRIVATE).edit()
            .putLong("offer_dismissed_at", System.currentTimeMillis()).apply()
        markApiSuccess()
        Timber.i("%s", session.api.baseUrl)
        return status
    }

    suspend fun recordAttempt(provider: String, granted: Boolean): Int? {
        val session = loadSession()
        val result = withContext(Dispatchers.IO) { session.api.record(provider, session.bearer, granted) }
        markApiSuccess()
        return result
    }

    suspend fun updatePasskey(id: String, value: String): String {
        val session = loadSession()
        val result = withContext(Dispatchers.IO) { session.api.update(id, session.bearer, value) }
        markApiSuccess()
        return result
    }

    fun markApiSuccess() {
        // Each call sets a new, distinct value, so StateFlow collectors are always notified.
        changeCounter.value = changeCounter.value + 1
    }

    /**
     * AWS uses the ID token and YC uses the access token; a thrown error or blank token yields
     * null.
     */
    suspend fun selectProvider(kind: AuthProvider): String? {
        val token = runCatching {
            when (kind) {
                AuthProvider.AWS -> repository.fetchIdToken(false)
                AuthProvider.YC -> repository.getAccessToken()
            }
        }.getOrNull()
        return token?.takeIf { it.isNotBlank() }
    }

    suspend fun getOfferState(): PasskeyPromptState {
        val token = runCatching { repository.fetchIdToken(false) }.getOrNull()
        val now = clock()
        val authTime = token?.let { TokenClaims.readClaim(it, "auth_time") }?.toLongOrNull()
        val loginMethod = token?.let { TokenClaims.readClaim(it, "login_method") }
        val email = token?.let { TokenClaims.readClaim(it, "email") }
        val dismissed = store
            .getSharedPreferences("lanmevia_passkey_prefs", Context.MODE_PRIVATE)
            .getLong("offer_dismissed_at", 0L) > 0L
        val capable = supported()
        // The branch order decides the result. For example, login_method "code" gives DEVICE even
        // when the email would match the demo pattern.
        return when {
            dismissed -> PasskeyPromptState.DISMISSED
            !capable -> PasskeyPromptState.UNSUPPORTED
            loginMethod == "code" -> PasskeyPromptState.DEVICE
            email != null && PasskeyPatterns.deviceEmailPattern.containsMatchIn(email) -> PasskeyPromptState.DEVICE
            loginMethod == "passkey" -> PasskeyPromptState.PASSKEY_LOGIN
            email != null && PasskeyPatterns.demoEmailPattern.containsMatchIn(email) -> PasskeyPromptState.DEMO
            else -> {
                // A missing, unparsable or non-positive auth_time gives STALE.
                val authSeconds = authTime?.takeIf { it > 0L } ?: return PasskeyPromptState.STALE
                // auth_time is in seconds; offer only within 25 minutes of sign-in, allowing 1 minute of clock skew.
                val age = now - authSeconds * 1000
                // For example, signing in 10 minutes ago gives age 600000 and OFFER, while 30
                // minutes ago gives 1800000 and STALE.
                if (age in -60000L..1500000L) PasskeyPromptState.OFFER else PasskeyPromptState.STALE
            }
        }
    }

    suspend fun fetchSessionData(): PasskeyList {
        val session = loadSession()
        return withContext(Dispatchers.IO) { session.api.fetchAccount(session.bearer) }
    }

    suspend fun checkAvailability(): PasskeyAvailability {
        if (!supported()) return PasskeyAvailability.UNSUPPORTED
        // A failure while checking the session counts as signed out.
        val signedIn = runCatching { repository.hasSession() }.getOrDefault(false)
        if (!signedIn) return PasskeyAvailability.SIGNED_OUT
        return if (computeDeviceSession()) PasskeyAvailability.DEVICE_SESSION else PasskeyAvailability.AVAILABLE
    }

    suspend fun computeDeviceSession(): Boolean {
        // Failing to get the ID token counts as not a device session.
        val token = runCatching { repository.fetchIdToken(false) }.getOrNull() ?: return false
        if (TokenClaims.readClaim(token, "login_method") == "code") return true
        val email = TokenClaims.readClaim(token, "email")
        return email != null && email.endsWith("@devices.invalid", ignoreCase = true)
    }

    /**
     * The device-session check runs before the token lookup, so a device-code session reports
     * passkey_device_session rather than passkey_no_session.
     */
    suspend fun loadSession(): ApiSession {
        if (computeDeviceSession()) {
            throw PasskeyException("passkey_device_session", "сессия по коду устройства")
        }
        val bearer = selectProvider(repository.getProvider())
            ?: throw PasskeyException("passkey_no_session", "нет сессии")
        return ApiSession(apiFactory(repository.loadBrand()), bearer)
    }

    suspend fun currentUserHandle(): String = repository.getSubject()

    /** The relying party's host: the brand's backend host. */
    suspend fun fetchAccount(): String = PasskeyParser.hostFor(repository.loadBrand())

    /**
     * A failure while loading the user handle or the passkey list makes the user ineligible; list
     * failures are logged by error code or class name.
     */
    suspend fun isOfferEligible(): Boolean {
        val token = getOfferState()
        if (token != PasskeyPromptState.OFFER) return false
        val userHandle = runCatching { currentUserHandle() }.getOrNull() ?: return false
        val data = runCatching { fetchSessionData() }.getOrElse { error ->
            Timber.i("%s", (error as? PasskeyException)?.code ?: error.javaClass.simpleName)
            return false
        }
        // Eligible only while no active passkey is registered for this user; the list holds only
        // this user's passkeys.
        return data.passkeys.none { !it.revoked }
    }
}
