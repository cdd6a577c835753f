/*
 * Turns accelerometer readings into a bug-report trigger, using tunables and timestamps kept on
 * BugReporter.reportSink. A reading counts when its magnitude exceeds thresholdG, and readings
 * closer than minIntervalMs to the last counted one are ignored. Once minShakes counted readings
 * fall within windowMs, a task is posted to the main handler, at most once per cooldownMs.
 */
package app.telemetry

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.math.sqrt

internal class ShakeDetector : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        val v = event.values
        if (v.size < 3) return
        val detector = BugReporter.reportSink
        val x = v[0]
        val y = v[1]
        val z = v[2]
        val now = System.currentTimeMillis()
        // Acceleration magnitude in units of standard gravity.
        val gForce = sqrt(z * z + (y * y + x * x)) / 9.80665f
        if (!(gForce <= detector.thresholdG)) {
            val times = detector.timestamps
            // Count at most one shake per minimum interval, within a sliding window.
            if (times.isEmpty() || now - times.last() >= detector.minIntervalMs) {
                times.addLast(now)
                while (!times.isEmpty() && now - times.first() > detector.windowMs) {
                    times.removeFirst()
                }
                if (times.size >= detector.minShakes) {
                    // Clearing the timestamps stops the same burst from triggering again.
                    times.clear()
                    if (now - detector.lastTriggerAt >= detector.cooldownMs) {
                        detector.lastTriggerAt = now
                        BugReporter.mainHandler.post(TelemetryTask(1))
                    }
                }
            }
        }
    }

}
