package app.selfupdate2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks the host app's activities: the started count, the resumed activity that hosts the banner, and a
 * pending install that resumes once the app may request package installs.
 */
internal object ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        SelfUpdater.startedCount += 1
        // A start drops any queued pendingStop and pendingCheck, so coming back to the app before
        // they fire cancels them.
        SelfUpdater.handler.removeCallbacks(SelfUpdater.pendingStop)
        SelfUpdater.handler.removeCallbacks(SelfUpdater.pendingCheck)
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero so an unmatched stop cannot drive the count negative and keep the zero
        // check from ever firing.
        SelfUpdater.startedCount = (SelfUpdater.startedCount - 1).coerceAtLeast(0)
        if (SelfUpdater.startedCount == 0) SelfUpdater.onAllStopped()
    }

    override fun onActivityResumed(activity: Activity) {
        SelfUpdater.resumedActivity = WeakReference(activity)
        BannerUi.showBanner(SelfUpdater.state)                  // renders the prompt (or removes a stale banner)
        SelfUpdater.refresh()
        // The install resumes only when all three hold; the flag is cleared first so a later
        // resume does not prompt a second time.
        if (SelfUpdater.installPending && SelfUpdater.state is PendingInstall && SelfUpdater.context().packageManager.canRequestPackageInstalls()) {
            SelfUpdater.installPending = false
            SelfUpdater.promptInstall(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only if the pausing activity is the tracked one, so a different tracked activity
        // is kept.
        if (SelfUpdater.resumedActivity?.get() === activity) SelfUpdater.resumedActivity = null
        BannerUi.removeBanner(activity)                      // a leaving activity takes its banner with it
    }

    override fun onActivityDestroyed(activity: Activity) {
        BannerUi.removeBanner(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
