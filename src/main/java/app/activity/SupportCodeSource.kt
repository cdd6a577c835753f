package app.activity

import android.content.Context
import android.content.pm.PackageManager

/** Reads the telemetry upload endpoint (kind 0), token (1) or support code (2) from the manifest meta-data. */
class SupportCodeSource(private val context: Context, private val kind: Int) : () -> String? {
    override fun invoke(): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(KEYS[kind])
    } catch (_: Exception) {
        null
    }

    private companion object {
        val KEYS = arrayOf("com.lanmevia.telemetry.endpoint", "com.lanmevia.telemetry.token", "com.lanmevia.telemetry.supportCode")
    }
}
