package app.auth2

/**
 * [TokenSource] that prefers credentials scoped by the session [broker] and
 * falls back to [identity]'s own credentials.
 *
 * Broker failure must never break storage: every broker call is guarded so any
 * outcome — exception, invalid or missing result — yields usable credentials.
 */
class SessionCredentialsProvider(
	private val identity: CredentialsIdentity,
	private val broker: SessionCredentialsProvider2,
	private val fetch: suspend () -> Pair<String, String>,
) : TokenSource {

	@Throws(CredentialsException::class)
	override suspend fun fetchToken(): ResolvedCredentials {
		// Fetch the token and business id, then ask the broker for scoped credentials.
		val session = runCatching {
			val (idToken, businessId) = fetch()
			broker.resolveCredentials(idToken, businessId)
		}.getOrNull()
		// A null result from the broker also falls back.
		if (session != null) return ResolvedCredentials(session, broker = true)
		// Fall back to the identity's own credentials on any broker failure.
		return identity.fetchToken()
	}

	/**
	 * Resets both the identity and the broker, since either may serve the next fetchToken.
	 */
	override fun invalidate() {
		identity.invalidate()
		SessionCredentialsProvider2.reset()
	}
}
