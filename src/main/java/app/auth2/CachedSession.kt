package app.auth2

/** Broker credentials kept for an [actor] and [tenant]. */
data class CachedSession(
	val actor: String,
	val tenant: String,
	val credentials: StorageCredentials,
	/** When the session should be refreshed, in milliseconds. */
	val refreshAtMs: Long,
)
