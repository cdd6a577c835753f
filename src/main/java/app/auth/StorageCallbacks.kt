package app.auth

// The repository's answers that the storage chain asks for, as ProviderLambda hands them on.

/** The broker's base URL: the active brand's backend. */
class CacheLoadCallback(private val owner: AuthRepository) : suspend () -> String? {
    override suspend fun invoke(): String? = owner.loadBrand().baseUrl
}

/** The broker's bearer: the id token. */
class CacheSaveCallback(private val owner: AuthRepository) : suspend () -> String? {
    override suspend fun invoke(): String? = owner.getIdToken()
}

/** The broker's second bearer after a 401: a refreshed id token. */
class CacheClearCallback(private val owner: AuthRepository) : suspend () -> String? {
    override suspend fun invoke(): String? = owner.fetchIdToken(true)
}

/** The id token and the business (owner) id that broker credentials are scoped to. */
class DefaultContentPadding(private val owner: AuthRepository) : suspend () -> Pair<String, String> {
    override suspend fun invoke(): Pair<String, String> =
        (owner.getIdToken() ?: throw IllegalStateException("Not authenticated")) to owner.getOwnerId()
}
