/*
 * Checks both capture gestures end to end under Robolectric in native graphics mode, which renders
 * the screenshot. Each test starts the bug reporter, builds MainActivity, performs a gesture, then
 * waits on awaitReport. The returned report is checked for screenshot, view, screen, device, steps
 * and target.
 */
package app.telemetry

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import app.testing.awaitReport
import app.testing.holdThreeFingers
import app.testing.installRuntimeHandler
import app.testing.startBugReporter
import app.testing.touch
import com.lanmevia.support.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Capture from the app's start: a shake, or three fingers held still, opens the report screen with what was on screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugCaptureTest {
    companion object {
        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @Test
    fun shakeCapturesReport() {
        val app = startBugReporter()
        val sm = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The accelerometer is added before the activity is built, so it exists when the app looks
        // for sensors.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sm).addSensor(accelerometer)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(3) {
            // Each event reads 40 on the x axis, well above gravity's 9.8, and three of them are
            // sent.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(40f, 0f, 0f)).build())
            // The detector counts shakes at least 120 ms apart by the wall clock.
            Thread.sleep(150)
        }
        val (report, _) = awaitReport(activity)
        // A non-empty screenshot file shows what was on screen was captured.
        assertTrue(report.screenshot!!.length() > 0)
        assertEquals(MainActivity::class.java.name, report.view)
        assertNotNull(report.screen)
        assertNotNull(report.device)
        assertTrue(report.extraState.isNotEmpty())
    }

    @Test
    fun threeFingerHoldCapturesReportWithStepsAndTarget() {
        startBugReporter()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One uptime base for a tap at 60 (down, then up 50 ms later), recorded as a step before
        // the hold.
        val t = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 60f))
        activity.window.decorView.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 1, 60f))
        holdThreeFingers(activity, 60f)
        val (report, _) = awaitReport(activity)
        // The last two steps are the activity's navigation, then the tap.
        assertEquals(listOf("nav", "tap"), report.steps.takeLast(2).map { it.type })
        assertNotNull(report.target)
        assertTrue(report.screenshot!!.length() > 0)
    }
}
