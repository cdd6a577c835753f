package app.passkey

data class PasskeyInfo(
    val credentialId: String,
    val publicKey: String,
    val rpId: String,
    val deviceName: String?,
    val createdAt: Long,
    val lastUsedAt: Long?,
    val nickname: String?,
    val backedUp: Boolean,
    val synced: Boolean,
    val revoked: Boolean,
) {
    /** Маскирует id: в строку попадают только последние 6 символов. */
    override fun toString(): String {
        val n = credentialId.length
        // Ids shorter than 6 are kept whole; a length of 10 gives substring(4).
        val tail = credentialId.substring(n - 6.coerceAtMost(n))
        return buildString {
            // Only the tail, rpId and revoked are written; publicKey and the other fields stay out
            // of the string.
            append("PasskeyInfo(…").append(tail)
            append(", rpId=").append(rpId)
            append(", revoked=").append(revoked).append(")")
        }
    }
}
