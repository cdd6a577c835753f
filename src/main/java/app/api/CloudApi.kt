package app.api

import app.auth2.S3Client
import app.auth2.StorageException

/**
 * S3 objects read and written with the signed-in user's credentials. Writes by a user who acts
 * for another owner carry a "writer-owner" tag naming that owner.
 */
class CloudApi(
    private val s3: S3Client,
    private val idTokenProvider: suspend () -> String?,
    private val ownerMismatchProvider: suspend () -> Pair<String, String>?,
) {
    /** Null when the object does not exist. */
    suspend fun getObjectText(bucket: String, key: String): String? {
        requireSession()
        return try {
            s3.fetchObjectText(bucket, key)
        } catch (e: StorageException) {
            if (S3Client.extractXmlTag(e.message.orEmpty(), "Code") == "NoSuchKey") null else throw e
        }
    }

    suspend fun putObject(bucket: String, key: String, bytes: ByteArray, contentType: String) {
        requireSession()
        val headers = ownerMismatchProvider()?.let { (_, ownerId) -> mapOf("x-amz-tagging" to "writer-owner=$ownerId") }
        s3.sendRequest("PUT", bucket, key, bytes, contentType, headers.orEmpty()) { }
    }

    private suspend fun requireSession() {
        idTokenProvider() ?: throw StorageException("Not authenticated")
    }
}
