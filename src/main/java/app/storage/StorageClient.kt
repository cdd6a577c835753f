package app.storage

/** Text objects in the current user's cloud storage; [brandName] names the bucket. */
interface StorageClient {
    /** Null when there is no such object. */
    suspend fun load(brandName: String, key: String): String?

    suspend fun put(brandName: String, key: String, body: String, contentType: String)
}
