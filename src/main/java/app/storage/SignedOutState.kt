package app.storage

/** Text objects written to and deleted from a bucket. */
interface SignedOutState {
    suspend fun putObject(bucket: String, key: String, bytes: String, contentType: String)

    suspend fun deleteObject(bucket: String, key: String)
}
