/*
 * Adapts CloudApi to StorageClient: loads pass straight through, and puts encode the body as UTF-8
 * bytes before uploading.
 */
package app.storage

import app.api.CloudApi

class AwsStorageClient(private val cloudApi: CloudApi) : StorageClient {
    override suspend fun load(brandName: String, key: String): String? = cloudApi.getObjectText(brandName, key)

    override suspend fun put(brandName: String, key: String, body: String, contentType: String) =
        cloudApi.putObject(brandName, key, body.toByteArray(Charsets.UTF_8), contentType)
}
