package app.telemetry

import android.app.Activity
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * Completion callback for a screenshot capture: turns the result plus the stored report data into
 * a PendingReport.
 */
internal class ScreenshotHandler(
    private val callback: (PendingReport) -> Unit,
    val reportId: String,
    val timestamp: Long,
    val activity: Activity,
    val settings: BugReportSettings,
    val title: String,
    val description: String,
    val breadcrumbs: List<Breadcrumb>,
    val logBuffer: LogRingBuffer,
    val deviceInfo: JSONObject,
    val extras: JSONObject,
    val pendingWork: Future<*>?,
) : (CaptureResult) -> Unit {
    override fun invoke(shot: CaptureResult) {
        // Cleared first so the flag resets even if building or delivering the report throws.
        BugReporter.capturing = false
        val act = activity.javaClass.name
        val steps = BugReporter.steps
        // Snapshot taken under the steps lock, so later navigation steps do not alter this report.
        val stepsCopy = synchronized(steps) {
            steps.items.toList()
        }
        callback(
            PendingReport(
                reportId,
                timestamp,
                act,
                settings,
                title,
                description,
                stepsCopy,
                breadcrumbs,
                logBuffer,
                deviceInfo,
                extras,
                pendingWork,
                shot.file,
                shot.compressed
            )
        )
    }

}
