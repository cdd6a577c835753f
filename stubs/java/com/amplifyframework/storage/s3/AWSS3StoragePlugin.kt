// Stand-in for the Amplify S3 storage plugin (com.amplifyframework:aws-storage-s3), which no
// registry serves. It is added and configured as the app's start does (the bucket is
// amplify_outputs.json's storage bucket_name) and keeps objects in that bucket through the app's
// own S3 client (app.auth2.S3Client, with the signed-in user's storage credentials): upload of an
// input stream, download to a file and remove, each by key, reported to its consumers from a
// background thread. The category's other calls throw.
package com.amplifyframework.storage.s3

import android.content.Context
import app.auth.AuthRepository
import app.auth2.S3Client
import com.amplifyframework.annotations.InternalAmplifyApi
import com.amplifyframework.core.Consumer
import com.amplifyframework.core.configuration.AmplifyOutputsData
import com.amplifyframework.storage.StorageCategoryBehavior
import com.amplifyframework.storage.StorageException
import com.amplifyframework.storage.StoragePlugin
import com.amplifyframework.storage.TransferState
import com.amplifyframework.storage.operation.StorageDownloadFileOperation
import com.amplifyframework.storage.operation.StorageRemoveOperation
import com.amplifyframework.storage.operation.StorageUploadInputStreamOperation
import com.amplifyframework.storage.result.StorageDownloadFileResult
import com.amplifyframework.storage.result.StorageRemoveResult
import com.amplifyframework.storage.result.StorageUploadInputStreamResult
import java.io.File
import java.io.InputStream
import java.lang.reflect.Proxy
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class AWSS3StoragePlugin : StoragePlugin<Any?>(), StorageCategoryBehavior by unsupported {
    private lateinit var context: Context
    private var bucket: String? = null
    private val s3: S3Client by lazy { AuthRepository(context).apiClient }
    private val executor = Executors.newSingleThreadExecutor()

    override fun getPluginKey(): String = "awsS3StoragePlugin"
    override fun configure(pluginConfiguration: JSONObject?, context: Context) {
        this.context = context.applicationContext
        bucket = pluginConfiguration?.optString("bucket")
    }
    @OptIn(InternalAmplifyApi::class)
    override fun configure(amplifyOutputs: AmplifyOutputsData, context: Context) {
        this.context = context.applicationContext
        bucket = amplifyOutputs.storage?.bucketName
    }
    override fun getEscapeHatch(): Any? = null
    override fun getVersion(): String = "stand-in"

    override fun uploadInputStream(
        key: String, local: InputStream,
        onSuccess: Consumer<StorageUploadInputStreamResult>, onError: Consumer<StorageException>,
    ): StorageUploadInputStreamOperation<*> = object : StorageUploadInputStreamOperation<String>(key) {
        override fun start() {}
        // The operation always reports UNKNOWN, and its start, pause, resume and cancel do
        // nothing, since the work is queued when the call is made; the real plugin's transfers
        // report their state and can be paused and cancelled.
        override fun getTransferState() = TransferState.UNKNOWN
        override fun pause() {}
        override fun resume() {}
        override fun cancel() {}
    }.also {
        val bytes = local.use { it.readBytes() }
        submit(key, onSuccess, onError) { s3, bucket ->
            s3.putObject(bucket, key, bytes, "application/octet-stream")
            StorageUploadInputStreamResult.fromKey(key)
        }
    }

    override fun downloadFile(
        key: String, local: File,
        onSuccess: Consumer<StorageDownloadFileResult>, onError: Consumer<StorageException>,
    ): StorageDownloadFileOperation<*> = object : StorageDownloadFileOperation<String>(key) {
        override fun start() {}
        override fun getTransferState() = TransferState.UNKNOWN
        override fun pause() {}
        override fun resume() {}
        override fun cancel() {}
    }.also {
        submit(key, onSuccess, onError) { s3, bucket ->
            val bytes = s3.sendRequest("GET", bucket, key, null, null, emptyMap()) { it.body!!.bytes() } as ByteArray
            local.writeBytes(bytes)
            StorageDownloadFileResult.fromFile(local)
        }
    }

    override fun remove(
        key: String, onSuccess: Consumer<StorageRemoveResult>, onError: Consumer<StorageException>,
    ): StorageRemoveOperation<*> = object : StorageRemoveOperation<String>(key) {
        override fun start() {}
    }.also {
        submit(key, onSuccess, onError) { s3, bucket ->
            s3.deleteObject(bucket, key)
            StorageRemoveResult.fromKey(key)
        }
    }

    private fun <T : Any> submit(key: String, onSuccess: Consumer<T>, onError: Consumer<StorageException>, work: suspend (S3Client, String) -> T) {
        executor.execute {
            runCatching { runBlocking { work(s3, bucket ?: error("no storage bucket configured")) } }.fold(
                { onSuccess.accept(it) },
                { onError.accept(StorageException("Storage request for $key failed: ${it.message}", it, "Check the session and the bucket.")) },
            )
        }
    }
}

private val unsupported = Proxy.newProxyInstance(
    StorageCategoryBehavior::class.java.classLoader, arrayOf(StorageCategoryBehavior::class.java),
) { _, method, _ -> throw UnsupportedOperationException(method.name) } as StorageCategoryBehavior
