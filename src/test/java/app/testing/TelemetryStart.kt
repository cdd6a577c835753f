package app.testing

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.telemetry.DebugCommandReceiver
import app.telemetry.Telemetry
import com.lanmevia.support.LanmeviaSupportApp
import java.io.File
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app as a debug build on a device with internet, telemetry pointed at [endpoint]. Robolectric
 * keeps one class loader for the JVM, so Telemetry (an object) outlives each test's application:
 * the start's install runs again here, as a debug build's start would.
 */
fun startTelemetry(endpoint: String): LanmeviaSupportApp {
    val app = ApplicationProvider.getApplicationContext<LanmeviaSupportApp>()
    app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    })
    if (Telemetry.initialized) stopTelemetry()
    shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<DebugCommandReceiver>()
        .forEach(app::unregisterReceiver)
    app.onCreate()
    command(app, "endpoint", "url" to endpoint)
    return app
}

/** Ends this test's telemetry, so that the next test's start installs it afresh. */
fun stopTelemetry() {
    Telemetry.executor.shutdownNow()
    Telemetry.flushFuture?.cancel(false)
    Telemetry.initialized = false
}

/** Sends the test broadcast with [cmd] and its extras, and lets the main thread deliver it. */
fun command(app: Context, cmd: String, vararg extras: Pair<String, String>) {
    val intent = Intent("${app.packageName}.telemetry.TEST").putExtra("cmd", cmd)
    for ((key, value) in extras) intent.putExtra(key, value)
    app.sendBroadcast(intent)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The queued events by error name. Amplify's credential migration fails on a background thread
 * once a JVM (see installRuntimeHandler), and the crash handler may queue that too.
 */
fun queuedEvents(): Map<String, JSONObject> =
    File(Telemetry.appContext.noBackupFilesDir, "lanmevia-telemetry/queue").listFiles { f -> f.name.endsWith(".ev") }!!
        .map { JSONObject(it.readText()) }.associateBy { it.getJSONObject("error").getString("name") }

/** The events of the v1 batches [batches] by error name. */
fun eventsByName(batches: List<JSONObject>): Map<String, JSONObject> =
    batches.flatMap { b -> b.getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) } }
        .associateBy { it.getJSONObject("error").getString("name") }

/** Waits for what the telemetry executor was given before this call, a flush due now included. */
fun drainTelemetry() {
    Telemetry.executor.submit {}.get()
}
