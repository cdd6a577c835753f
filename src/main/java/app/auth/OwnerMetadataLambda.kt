package app.auth

import app.auth2.EntryFormatter
import app.auth2.ResolvedCredentials

/** Builds the `writer-owner` tag for uploads into the signed-in account's own bucket. */
class OwnerMetadataLambda(
    private val client: AuthRepository,
) {
    /**
     * Returns null unless a signed-in (not dormant) session exists, its bucket matches pendingBucket, and a
     * userId is known.
     */
    suspend operator fun invoke(pendingBucket: String, metadata: ResolvedCredentials): String? {
        val provider = client.authApi.read() ?: return null
        if (!provider.dormant) {
            // The account's own bucket is named after its brand.
            val resolvedBucket = provider.brand.name

            // Caller's userId, best-effort: a failed lookup leaves it empty.
            val resolvedUserId = runCatching { client.getOwnerId() }.getOrNull()?.let {
                it.trim()
            } ?: ""
            val callerSub = client.getOwnerIdentity()
            val useBucket = metadata.broker &&
                !resolvedBucket.isNullOrBlank() &&
                pendingBucket == resolvedBucket
            // A caller linked to an owner identity only stamps when it uploads as the broker.
            val actorId = resolvedUserId.takeIf { it.isNotEmpty() }
            // Because useBucket already requires the bucket match, a linked caller stamps only
            // when metadata.broker is true.
            return if (resolvedBucket.isNullOrBlank() ||
                pendingBucket != resolvedBucket ||
                actorId == null ||
                (callerSub != null && !useBucket)
            ) {
                null
            } else {
                // The output holds one writer-owner pair, formatted by EntryFormatter.tagPair.
                mapOf("writer-owner" to actorId).entries
                    .joinToString("&", transform = EntryFormatter.tagPair)
            }
        }
        return null
    }
}
