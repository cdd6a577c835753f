/*
 * Completion callback for a screenshot capture. When invoked with the captured file, it clears
 * BugReporter's capturing flag, snapshots the recorded steps, and passes the callback a
 * PendingReport that combines the stored context, the shot file and the inverse of its compressed
 * flag.
 */
package app.telemetry

import android.app.Activity
import java.util.concurrent.Future
import org.json.JSONObject

internal class ScreenshotHandler(
    private val callback: (PendingReport) -> Unit,
    val reportId: String,
    val timestamp: Long,
    val activity: Activity,
    val target: BugTarget?,
    val modal: String?,
    val screenSize: String?,
    val nodes: List<JSONObject>,
    val budget: Budget,
    val screen: JSONObject?,
    val device: JSONObject?,
    val logcatFuture: Future<List<String>>?,
) : (FileEntry) -> Unit {
    override fun invoke(shot: FileEntry) {
        BugReporter.capturing = false
        val act = activity.javaClass.name
        val steps = BugReporter.steps
        // The copy is taken while holding the steps lock, so steps added later cannot change the
        // list inside the report.
        val stepsCopy = synchronized(steps) {
            steps.items.toList()
        }
        callback(
            PendingReport(
                reportId,
                timestamp,
                act,
                target,
                modal,
                screenSize,
                stepsCopy,
                nodes,
                budget,
                screen,
                device,
                logcatFuture,
                shot.file,
                !shot.compressed
            )
        )
    }

}
