package app.telemetry

import android.view.View
import app.camera.DispatchRunnable
import com.lanmevia.telemetry.BugReportActivity

/** Report screen buttons: kind 0 cancels (closing drops the report), kind 1 sends the form on the bug executor. */
internal class BugReportClickListener(private val activity: BugReportActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            activity.finish()
            return
        }
        if (activity.submitted) return
        activity.submitted = true
        activity.sendButton.isEnabled = false
        val report = activity.reportInfo
        // The capture id, or a fresh one that sendReport then uses, so the result toast names the sent report.
        val id = report?.id ?: IdGenerator.newId(System.currentTimeMillis())
        val text = activity.text.text.toString()
        val idea = activity.idea.isChecked
        val target = activity.diagnostics
        val shot = activity.shot.isChecked
        val state = activity.consentBox.isChecked
        val steps = activity.steps.isChecked
        val logs = activity.logBox.isChecked
        BugReporter.executor().execute {
            // The case id goes out as the user id; onReportIdReady releases the latch even without one.
            activity.sessionLatch.await()
            val result = BugReporter.sendReport(report, text, idea, null, target, shot, state, steps, logs, activity.reportId, id)
            activity.mainHandler.post(DispatchRunnable(result, activity, id, 5))
        }
    }
}
