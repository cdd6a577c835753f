package app.passkey

data class PasskeyInfo(
    val id: String,
    val name: String,
    val rpId: String,
    val authenticator: String?,
    val createdAt: Long,
    val lastUsedAt: Long?,
    val createdFrom: String?,
    val backupEligible: Boolean,
    val backupState: Boolean,
    val revoked: Boolean,
) {
    /** Маскирует id: в строку попадают только последние 6 символов. */
    override fun toString(): String {
        val n = id.length
        // Ids shorter than 6 are kept whole; a length of 10 gives substring(4).
        val tail = id.substring(n - 6.coerceAtMost(n))
        return buildString {
            // Only the tail, rpId and revoked are written; the name and the other fields stay out of
            // the string.
            append("PasskeyInfo(…").append(tail)
            append(", rpId=").append(rpId)
            append(", revoked=").append(revoked).append(")")
        }
    }
}
