package app.testing

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import app.telemetry.ActivityTracker
import app.telemetry.BugReporter
import app.telemetry.DebugCommandReceiver
import app.telemetry.PendingReport
import app.telemetry.Telemetry
import com.lanmevia.support.LanmeviaSupportApp
import com.lanmevia.telemetry.BugReportActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/**
 * The app's start for this test's application, as a new process would run it (a debug build, so
 * the test broadcast needs no permission). Robolectric keeps one class loader for the JVM, so
 * Telemetry and BugReporter (objects) stay installed with the application of the first test that
 * started them, with that test's activities counted. What the first start registered on this
 * application is taken back first.
 */
fun startBugReporter(endpoint: String? = null): LanmeviaSupportApp {
    val app = ApplicationProvider.getApplicationContext<LanmeviaSupportApp>()
    app.unregisterActivityLifecycleCallbacks(ActivityTracker.bugReportCallbacks)
    app.unregisterActivityLifecycleCallbacks(ActivityTracker.telemetryCallbacks)
    BugReporter.enabled = false
    BugReporter.activityCount = 0
    BugReporter.shakeListening = false
    BugReporter.capturing = false
    BugReporter.pendingReport = null
    synchronized(BugReporter.steps) { BugReporter.steps.items.clear() }
    // Online with telemetry pointed at [endpoint]; else offline, as Robolectric's network has no internet.
    if (endpoint != null) return startTelemetry(endpoint)
    app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    if (Telemetry.initialized) stopTelemetry()
    shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<DebugCommandReceiver>()
        .forEach(app::unregisterReceiver)
    app.onCreate()
    return app
}

/** Three fingers put down on [activity]'s window around (x, 200) and held still past 700 ms. */
fun holdThreeFingers(activity: Activity, x: Float) {
    val decor = activity.window.decorView
    val t = SystemClock.uptimeMillis()
    decor.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, x))
    decor.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 2, x))
    decor.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_POINTER_DOWN or (2 shl 8), 3, x))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
}

/** A touch event of [pointers] fingers 10 px apart from (x, 200). */
fun touch(down: Long, time: Long, action: Int, pointers: Int, x: Float): MotionEvent {
    val props = Array(pointers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(pointers) { MotionEvent.PointerCoords().apply { this.x = x + 10f * it; y = 200f; pressure = 1f; size = 1f } }
    return MotionEvent.obtain(down, time, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
}

/**
 * Runs the main thread until a capture on [activity] hands its report to the report screen, which
 * it starts; returns the report and the screen, created from that start.
 */
internal fun awaitReport(activity: Activity): Pair<PendingReport, android.content.Intent> {
    repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        BugReporter.pendingReport?.let {
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(BugReportActivity::class.java.name, intent.component!!.className)
            return it to intent
        }
        Thread.sleep(100)
    }
    throw AssertionError("no report captured")
}
