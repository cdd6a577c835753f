package app.auth

import app.auth2.CredentialsIdentity
import app.auth2.S3Client
import app.auth2.SessionCredentialsProvider
import app.auth2.SessionCredentialsProvider2
import app.storage.S3Storage
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ProviderLambda(private val kind: Int, private val owner: AuthRepository) :
    Lambda<Any>(0),
    Function0<Any> {
    /**
     * Kinds 3, 2 and 0 cast values the owner already holds, so each holder must contain that type
     * first or a ClassCastException is thrown; unknown kinds build SessionCredentialsProvider2.
     */
    override operator fun invoke(): Any = when (kind) {
        1 -> CredentialsIdentity(FlagCollector(owner))
        3 -> SessionCredentialsProvider(
            owner.sessionManager.value as CredentialsIdentity,
            owner.cacheHolder.value as SessionCredentialsProvider2,
            DefaultContentPadding(owner),
        )
        2 -> S3Client(
            owner.tokenHolder.value as SessionCredentialsProvider,
            owner.sessionWatcher,
            owner.tokenWatcher,
        )
        0 -> S3Storage(owner.fallbackState.value as S3Client)
        else -> SessionCredentialsProvider2(
            CacheLoadCallback(owner),
            CacheSaveCallback(owner),
            CacheClearCallback(owner),
        )
    }
}
