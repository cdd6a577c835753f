/*
 * Runs a deferred action chosen by kind on three untyped arguments, and only kind 5 does anything.
 * It reports the outcome of a bug-report submission to the user. It then either allows a retry or
 * discards the report and closes the screen.
 */
package app.camera

import android.widget.Toast
import app.telemetry.BugReporter
import app.telemetry.Decision
import com.lanmevia.support.R
import com.lanmevia.telemetry.BugReportActivity

/**
 * Runs the action selected by [kind] with the three captured arguments.
 */
class DispatchRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val result = first as Decision
                val reportActivity = second as BugReportActivity
                val reportId = third as String
                // Each Decision maps to its own string, and only OK inserts the report id.
                val msg = when (result) {
                    Decision.OK -> reportActivity.getString(R.string.lanmevia_telemetry_result_sent, reportId)
                    Decision.QUEUED -> reportActivity.getString(R.string.lanmevia_telemetry_result_queued)
                    Decision.LIMIT -> reportActivity.getString(R.string.lanmevia_telemetry_result_limit)
                    Decision.OFF -> reportActivity.getString(R.string.lanmevia_telemetry_result_off)
                }
                Toast.makeText(reportActivity.applicationContext, msg, Toast.LENGTH_LONG).show()
                // On LIMIT the report is kept, submitted is cleared and the send button is
                // re-enabled so the user can try again. Any other outcome deletes the stored
                // report before finishing the activity.
                if (result == Decision.LIMIT) {
                    reportActivity.submitted = false
                    reportActivity.sendButton.setEnabled(true)
                } else {
                    BugReporter.deleteReport(reportActivity.reportInfo)
                    reportActivity.finish()
                }
            }
        }
    }
}
