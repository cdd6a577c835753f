// Stand-in for the Amplify S3 storage plugin (com.amplifyframework:aws-storage-s3), which no
// registry serves. It can be added and configured; every storage call throws.
package com.amplifyframework.storage.s3

import android.content.Context
import com.amplifyframework.annotations.InternalAmplifyApi
import com.amplifyframework.core.configuration.AmplifyOutputsData
import com.amplifyframework.storage.StorageCategoryBehavior
import com.amplifyframework.storage.StoragePlugin
import java.lang.reflect.Proxy
import org.json.JSONObject

class AWSS3StoragePlugin : StoragePlugin<Any?>(), StorageCategoryBehavior by unsupported {
    override fun getPluginKey(): String = "awsS3StoragePlugin"
    override fun configure(pluginConfiguration: JSONObject?, context: Context) {}
    @OptIn(InternalAmplifyApi::class)
    override fun configure(amplifyOutputs: AmplifyOutputsData, context: Context) {}
    override fun getEscapeHatch(): Any? = null
    override fun getVersion(): String = "stand-in"
}

private val unsupported = Proxy.newProxyInstance(
    StorageCategoryBehavior::class.java.classLoader, arrayOf(StorageCategoryBehavior::class.java),
) { _, method, _ -> throw UnsupportedOperationException(method.name) } as StorageCategoryBehavior
