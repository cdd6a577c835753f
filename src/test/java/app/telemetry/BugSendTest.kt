package app.telemetry

import android.os.Looper
import app.stubs.TelemetryIngestStandIn
import app.testing.awaitReport
import app.testing.command
import app.testing.drainTelemetry
import app.testing.installRuntimeHandler
import app.testing.startBugReporter
import app.testing.stopTelemetry
import com.lanmevia.support.MainActivity
import com.lanmevia.telemetry.BugReportActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Sending a report: the bug event queued, its attachments under the bugs folder, the result toast;
 * online, the flush delivers them to the ingest stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BugSendTest {
    companion object {
        private val ingest = TelemetryIngestStandIn()

        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @After
    fun stop() = stopTelemetry()

    @Test
    fun sentReportReachesIngestWithAttachments() {
        // Started with the ingest endpoint, so the send is reported as sent rather than saved.
        val app = startBugReporter(ingest.endpoint)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        command(app, "bugreport")
        val (report, intent) = awaitReport(main)
        val screen = Robolectric.buildActivity(BugReportActivity::class.java, intent).setup().get()
        screen.text.setText("Upload me")
        screen.sendButton.performClick()
        // The toast names the report's id.
        assertEquals("Report sent. Number: ${report.id}", awaitToast())
        // The flush sends the queued event, then, with the queue empty, PUTs the attachments.
        drainTelemetry()
        drainTelemetry()
        // The screenshot arrives as the JPEG it was (start of image marker).
        assertEquals(0xFFD8, ingest.attachments.getValue("${report.id}/shot").let { (it[0].toInt() and 0xff shl 8) or (it[1].toInt() and 0xff) })
        assertTrue(ingest.attachments.containsKey("${report.id}/state"))
        // After the attachments are delivered, the report's folder under the bugs directory is
        // gone.
        assertFalse(File(app.noBackupFilesDir, "lanmevia-telemetry/bugs/${report.id}").exists())
    }

    @Test
    fun sendQueuesReportThenLimitThenOff() {
        // No endpoint here, so the report stays queued and the toast says it will be sent later.
        val app = startBugReporter()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        command(app, "bugreport")
        val (report, intent) = awaitReport(main)
        val screen = Robolectric.buildActivity(BugReportActivity::class.java, intent).setup().get()
        screen.text.setText("Save does nothing")
        screen.sendButton.performClick()
        assertEquals("Report saved; it will be sent when online", awaitToast())
        assertTrue(screen.isFinishing)
        drainTelemetry()

        // The folder stays while the report waits, holding the screenshot, its state and
        // meta.json.
        val dir = File(app.noBackupFilesDir, "lanmevia-telemetry/bugs/${report.id}")
        assertTrue(File(dir, "shot").length() > 0)
        // kinds lists the attachments in a comma-joined string.
        assertEquals("shot,state", JSONObject(File(dir, "meta.json").readText()).getString("kinds"))
        val bug = queued().getJSONObject("bug")
        assertEquals(report.id, bug.getString("id"))
        assertEquals("Save does nothing", bug.getString("text"))
        // The event marks the screenshot as pending, since it is uploaded separately.
        assertEquals("pending", bug.getString("shot"))

        // Five reports in the hour: the next is refused and the screen stays to send later.
        Telemetry.prefs.edit().putString("bugRate", List(5) { System.currentTimeMillis() }.joinToString(",")).commit()
        ShadowToast.reset()
        // Built without an intent, so this screen carries no captured report.
        val again = Robolectric.buildActivity(BugReportActivity::class.java).setup().get()
        again.text.setText("Still broken")
        again.sendButton.performClick()
        assertEquals("Too many reports. Try again later", awaitToast())
        // Refused sends leave the screen open and the button usable.
        assertFalse(again.isFinishing)
        assertTrue(again.sendButton.isEnabled)

        // With telemetry turned off (test broadcast "off") the report is not sent.
        command(app, "off")
        ShadowToast.reset()
        again.sendButton.performClick()
        assertEquals("Reporting is turned off", awaitToast())
        // Unlike the rate refusal, the off state closes the screen.
        assertTrue(again.isFinishing)
    }

    @Test
    fun headlessBroadcastSendsText() {
        val app = startBugReporter()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Text with surrounding spaces; the queued event is expected to hold it trimmed.
        command(app, "bugreport", "text" to "  Headless report ")
        // Polls up to 100 rounds. Each round idles the main looper, waits for a no-op task on the
        // reporter's executor and drains telemetry, then looks for a queued bug event.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            BugReporter.executor().submit {}.get()
            drainTelemetry()
            if (Telemetry.queue.listEventFiles().any { it.readText().contains("\"bug\"") }) {
                assertEquals("Headless report", queued().getJSONObject("bug").getString("text"))
                return
            }
        }
        throw AssertionError("nothing queued")
    }

    /** The queued bug event (the crash handler may have queued Amplify's failure beside it, see installRuntimeHandler). */
    private fun queued(): JSONObject = Telemetry.queue.listEventFiles().map { JSONObject(it.readText()) }.single { it.has("bug") }

    /**
     * Up to 100 rounds of 50 ms, about 5 s, idling the main looper so posted toasts appear.
     */
    private fun awaitToast(): String {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no toast")
    }
}
