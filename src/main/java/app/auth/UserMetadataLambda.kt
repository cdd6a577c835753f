package app.auth

import app.auth2.NameSanitizer
import app.auth2.PayloadPatterns
import app.auth2.ResolvedCredentials
import app.auth2.TokenClaims
import app.auth2.WriterStamp

/** Builds per-user upload metadata for owner and family writers. */
class UserMetadataLambda(
    private val client: AuthRepository,
) {
    /**
     * @return the `writer-*` stamp for [bucket]/[key], or null when no stamp applies
     *   (not signed in, no id token, or outside `users/`). [WriterStamp.actorTag] carries
     *   the acting writer's subject when one is known.
     */
    suspend operator fun invoke(
        bucket: String,
        key: String,
        metadata: ResolvedCredentials,
    ): WriterStamp? {
        // Gate on an authenticated session: unauthenticated places no metadata. A failed token
        // read counts as not signed in.
        val challenge = client.authApi.read()
        if (challenge != null && !challenge.dormant) {
            // forceRefresh is false, and a thrown read becomes null, so no stamp is produced.
            val accessToken = runCatching { client.fetchIdToken(forceRefresh = false) }
                .getOrNull()
            if (accessToken != null) {
                // A blank subject counts as absent, which also leaves it unusable as the userId
                // fallback.
                val resolvedSub = TokenClaims.readClaim(accessToken, "sub")
                    ?.let { it.trim() }
                    ?.takeIf { it.isNotEmpty() }
                // The `custom:userId` claim, falling back to the token subject.
                val resolvedUserId = TokenClaims.readClaim(accessToken, "custom:userId")
                    ?.let { it.trim() }
                    ?.takeIf { it.isNotEmpty() }
                    ?: resolvedSub
                val hasOwnerIdentity = client.getOwnerIdentity() != null
                // Display name: the `name` claim, else the `email` claim.
                val resolvedDisplayName = sequenceOf(
                    TokenClaims.readClaim(accessToken, "name"),
                    TokenClaims.readClaim(accessToken, "email"),
                ).firstOrNull { !it.isNullOrBlank() }

                // A caller linked to an owner identity stamps its `custom:role` claim; anyone
                // else stamps as `owner`.
                val resolvedRole = if (hasOwnerIdentity) {
                    // A missing role claim gives an empty string, which is replaced with waiter
                    // below.
                    TokenClaims.readClaim(accessToken, "custom:role") ?: ""
                } else {
                    "owner"
                }
                val brokerCaller = metadata.broker
                if (bucket.startsWith("data.") &&
                    key.startsWith("users/") &&
                    !resolvedUserId.isNullOrBlank()
                ) {
                    // Values are percent-escaped where needed before they go on the wire.
                    val escapedSubId = PayloadPatterns.escapeIfNeeded(resolvedUserId)
                    // Only a linked caller can reach the blank case, since an unlinked caller
                    // always has owner.
                    val safeRole: String = if (resolvedRole.isBlank()) {
                        if (hasOwnerIdentity) "waiter" else "owner"
                    } else {
                        resolvedRole
                    }
                    val stampRole = PayloadPatterns.escapeIfNeeded(safeRole)
                    // A key matching the file pattern is a `signal` write; anything else is `admin`.
                    val via = if (PayloadPatterns.FILE_PATTERN.matches(key)) {
                        "signal"
                    } else {
                        "admin"
                    }
                    // writer-sub, writer-role and writer-via are always set; writer-name is added
                    // only when a display name exists.
                    val stamp = mutableMapOf<String, String>(
                        "writer-sub" to escapedSubId,
                        "writer-role" to stampRole,
                        "writer-via" to via,
                    )
                    if (resolvedDisplayName != null) {
                        val trimmed = resolvedDisplayName.trim()
                        // The name is capped at 120 characters before sanitizing, so a
                        // 200-character name keeps its first 120.
                        val safe = trimmed.take(120)
                        if (safe.isNotEmpty()) stamp["writer-name"] = NameSanitizer.sanitize(safe)
                    }
                    // The acting writer: the userId for a broker upload, else the token subject
                    // when the caller is not linked to an owner identity.
                    val s3WriterActor: String? = if (brokerCaller) {
                        // A broker upload uses the unescaped userId, which may be the subject
                        // fallback. This check runs before the owner-identity check.
                        resolvedUserId
                    } else if (hasOwnerIdentity || resolvedSub == null) {
                        // A linked caller that is not a broker, or a caller with no subject, gets
                        // no ownerSub.
                        null
                    } else {
                        resolvedSub.trim().takeIf {
                            it.isNotEmpty()
                        }
                    }
                    return WriterStamp(
                        metadata = LinkedHashMap(stamp),
                        actorTag = s3WriterActor,
                    )
                }
            }
        }
        return null
    }
}
