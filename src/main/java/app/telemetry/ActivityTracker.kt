/*
 * Routes Activity lifecycle events either into shared BugReporter state or into telemetry
 * breadcrumbs, depending on which of the two companion instances is registered. In bug-report
 * mode, resume keeps a weak reference to the activity, raises a visible-activity count, records a
 * redacted navigation step, wraps the window callback once for gesture capture and refreshes the
 * shake listener. Pause lowers the count and refreshes the listener again, and destroy clears the
 * reference only if it still points at that activity. In telemetry mode only resume acts, by
 * adding a navigation breadcrumb. BugReportActivity is skipped on resume and pause so the report
 * screen never counts itself.
 */
package app.telemetry

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.lanmevia.telemetry.BugReportActivity
import java.lang.ref.WeakReference

/**
 * Tracks the current foreground Activity and records navigation steps.
 * Uses a weak reference so the Activity is never leaked.
 */
internal class ActivityTracker(private val mode: Int) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPaused(activity: Activity) {
        when (mode) {
            BUG_REPORT -> {
                if (activity is BugReportActivity) return
                // An unmatched pause would take the count below zero (0 becomes -1), so the count
                // is clamped back to 0.
                val count = BugReporter.activityCount - 1
                BugReporter.activityCount = if (count < 0) 0 else count
                BugReporter.updateShakeListener()
            }

            else -> {}
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        when (mode) {
            // This is an identity check, so destroying some other activity leaves the current
            // reference in place.
            BUG_REPORT -> if (BugReporter.activityRef?.get() === activity) {
                BugReporter.activityRef = null
            }

            else -> {}
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        when (mode) {
            BUG_REPORT -> {
                if (activity is BugReportActivity) return
                BugReporter.activityRef = WeakReference(activity)
                BugReporter.activityCount++
                val now = System.currentTimeMillis()
                // The activity name is sanitized and then truncated to a limit of 200, and the
                // result fills both text fields of the step.
                val message = PiiRedactor.truncate(
                    200,
                    PiiRedactor.sanitizeString("activity " + activity.javaClass.getSimpleName())
                )
                BugReporter.steps.add(
                    BugStep(
                        now, "nav",
                        message,
                        message
                    )
                )
                // Wrap each Window.Callback only once; weakRefMap records
                // the windows that are already wrapped.
                if (BugReporter.isActive()) {
                    try {
                        val w = activity.window
                        if (w != null && !BugReporter.weakRefMap.containsKey(w)) {
                            val callback = w.getCallback()
                            // Skipping an existing GestureWindowCallback keeps wrappers from
                            // nesting, even for a window that is not yet in weakRefMap.
                            if (callback != null && callback !is GestureWindowCallback) {
                                w.setCallback(GestureWindowCallback(callback, activity))
                                BugReporter.weakRefMap[w] = true
                            }
                        }
                    } catch (t: Throwable) {
                        // Window access failures must never crash the tracker.
                        Log.w("AcmeMonitor", "bug reporter: wrap failed " + t.javaClass.getSimpleName())
                    }
                }

                BugReporter.updateShakeListener()
            }

            else -> {
                if (activity is BugReportActivity) return
                Telemetry.breadcrumb("nav", "activity " + activity.javaClass.getSimpleName())
            }
        }
    }

    /**
     * BUG_REPORT selects the bug-report branch, and any other mode value, TELEMETRY included,
     * falls to the breadcrumb branch.
     */
    companion object {
        private const val BUG_REPORT = 0
        private const val TELEMETRY = 1

        @JvmField
        val bugReportCallbacks = ActivityTracker(BUG_REPORT)

        @JvmField
        val telemetryCallbacks = ActivityTracker(TELEMETRY)
    }
}
