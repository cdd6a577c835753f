/*
 * Sends one GET for the bucket and key through the broker, with no extra headers, reading the
 * reply as text.
 */
package app.auth2

/** Fetch a remote/cloud object (GET). */
class GetObjectContinuation(
	private val broker: S3Client,
	private val bucket: String,
	private val key: String,
) {

	suspend fun run() = broker.sendRequest("GET", bucket, key, null, null, emptyMap(), Config.TEXT)
}
