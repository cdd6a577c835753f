/*
 * Sends one PUT of the optional body and content type through the broker, with no extra headers,
 * as binary.
 */
package app.auth2

/** Put an object (PUT). */
class PutObjectContinuation(
	private val broker: S3Client,
	private val bucket: String,
	private val key: String,
	private val body: ByteArray?,
	private val contentType: String?,
) {

	suspend fun run() {
		broker.sendRequest("PUT", bucket, key, body, contentType, emptyMap(), Config.BINARY)
	}
}
