/*
 * Adapts S3Client to SignedOutState by passing calls straight through; putObject encodes the
 * string body as UTF-8 bytes before uploading.
 */
package app.storage

import app.auth2.S3Client

class S3Storage(private val client: S3Client) : SignedOutState {
    override suspend fun putObject(
        bucket: String,
        key: String,
        bytes: String,
        contentType: String
    ) =
        client.putObject(bucket, key, bytes.toByteArray(Charsets.UTF_8), contentType)

    override suspend fun deleteObject(bucket: String, key: String) =
        client.deleteObject(bucket, key)
}
