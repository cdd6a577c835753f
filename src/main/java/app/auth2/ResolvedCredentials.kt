package app.auth2

/**
 * Storage credentials; [broker] is true when they came from the session broker.
 */
data class ResolvedCredentials(
    val credentials: StorageCredentials,
    val broker: Boolean,
) {

    /**
     * The output includes the credentials' own string form.
     */
    override fun toString(): String {
        return "ResolvedS3Credentials(credentials=$credentials, broker=$broker)"
    }
}
