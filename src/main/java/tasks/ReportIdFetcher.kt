package tasks

import app.dispatch.TaskDispatcher
import app.telemetry.Telemetry
import com.lanmevia.telemetry.BugReportActivity

/** Kind 16 fetches the case id off the main thread (up to 4 s) and hands it, or null, to [activity] on the main thread. */
class ReportIdFetcher(private val kind: Int, private val activity: BugReportActivity) : Runnable {
    override fun run() {
        if (kind != 16) return
        activity.mainHandler.post(TaskDispatcher(activity, 24, Telemetry.resolveInstallId()))
    }
}
