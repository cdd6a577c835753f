package app.auth2

/** Temporary storage keys; [expirationSec] is in epoch seconds. */
data class StorageCredentials(
    val expirationSec: Long,
    val accessKeyId: String,
    val secretKey: String,
    val sessionToken: String,
)
