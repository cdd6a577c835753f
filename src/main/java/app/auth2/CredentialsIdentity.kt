package app.auth2

import app.auth.FlagCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Storage credentials of the user's own Cognito identity: GetId, then GetCredentialsForIdentity,
 * both with the id token from [idToken]. Kept until five minutes before they expire.
 */
class CredentialsIdentity(
    private val idToken: FlagCollector,
    val cache: IdentityCache = IdentityCache(),
    private val client: CognitoRequests = CognitoRequests(CognitoRequests.identityEndpoint),
) : TokenSource {
    private val mutex = Mutex()
    @Volatile private var cached: StorageCredentials? = null

    override suspend fun fetchToken(): ResolvedCredentials = mutex.withLock {
        cached?.takeIf { it.expirationSec * 1000 - 5 * 60_000 > System.currentTimeMillis() }
            ?.let { return@withLock ResolvedCredentials(it, broker = false) }
        val token = idToken(false) ?: throw CredentialsException("Not authenticated")
        // The Logins key names the user pool that issued the token: iss ends in the pool id.
        val pool = TokenClaims.readClaim(token, "iss")?.substringAfterLast('/')
            ?: throw CredentialsException("id token without issuer")
        val credentials = try {
            withContext(Dispatchers.IO) {
                val identityId = cache.identityId
                    ?: GetIdentityIdAction(client, identityPoolId, pool, token)(this).also { cache.identityId = it }
                GetCredentialsForIdentityAction(client, identityId, pool, token)(this)
            }
        } catch (e: Exception) {
            throw CredentialsException("Cognito identity credentials failed", e)
        }
        cached = credentials
        ResolvedCredentials(credentials, broker = false)
    }

    override fun invalidate() {
        cached = null
    }

    companion object {
        @Volatile
        var identityPoolId: String = "YOUR_COGNITO_IDENTITY_POOL_ID"
    }
}
