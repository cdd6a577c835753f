package app.ui.screen

import android.app.Activity
import android.content.Intent
import app.telemetry.BugReporter
import app.telemetry.PendingReport
import com.lanmevia.telemetry.BugReportActivity

/** Runs action [kind] for a captured report; kind 7 keeps the report and opens the bug-report screen over [activity]. */
internal class ActivityAction(private val kind: Int, private val activity: Activity) : (PendingReport) -> Unit {
    override fun invoke(report: PendingReport) {
        if (kind != 7) return
        BugReporter.pendingReport = report
        activity.startActivity(Intent(activity, BugReportActivity::class.java))
    }
}
