/*
 * Exercises the v2 pipeline, with the ingest's flags set to enforce. The start stores a policy
 * from the ingest and turns the exit records of earlier runs into events. It flushes these and
 * reported events as v2 batches, each event carrying a mechanism, a sample and a fingerprint
 * object. A 429 on v2 keeps the events and stores a pause. An ingest that does not serve /v2 makes
 * the app store a downgrade time and send the queue as v1 batches. The ingest object is shared by
 * the class, so clearIngest puts back every setting a test changes.
 */
package app.telemetry

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.stubs.TelemetryIngestStandIn
import app.testing.command
import app.testing.drainTelemetry
import app.testing.eventsByName
import app.testing.installRuntimeHandler
import app.testing.queuedEvents
import app.testing.startTelemetry
import app.testing.stopTelemetry
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

/** The v2 pipeline: policy from the ingest, exit reasons of earlier runs, v2 batches and receipts. */
@RunWith(RobolectricTestRunner::class)
class TelemetryV2Test {
    companion object {
        private val ingest = TelemetryIngestStandIn()

        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @After
    fun clearIngest() {
        stopTelemetry()
        ingest.flags = null
        ingest.v2Served = true
        ingest.answer = null
        ingest.v1Batches.clear()
        ingest.v2Batches.clear()
    }

    private fun enforce() {
        // Maps each of telemetryV2.contract, telemetryV2.ingest and telemetryV2.android to
        // "enforce". The status line's "v2(enforce)" later confirms the app took this policy.
        ingest.flags = listOf("contract", "ingest", "android").associate { "telemetryV2.$it" to "enforce" }
    }

    private fun reportAndFlush(name: String) {
        Telemetry.report(Occurrence("exception", "error", true, "manual", name, "failed", null, "test"), false)
        command(Telemetry.appContext, "flush")
        drainTelemetry()
    }

    @Test
    fun eventsAndEarlierExitsGoOutAsV2() {
        enforce()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val exits = shadowOf(context.getSystemService(ActivityManager::class.java))
        // A minute before now, so both exit records predate this start.
        val before = System.currentTimeMillis() - 60_000
        // A native-crash exit with status 11, expected to become a "native-crash" event whose
        // sample message is "signal 11 (SIGSEGV)".
        exits.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setProcessName(context.packageName)
            .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setStatus(11).setTimestamp(before).build())
        // An ANR exit with a main-thread trace, which only has to produce a "hang" event.
        exits.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setProcessName(context.packageName)
            .setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(before + 1)
            .setTraceInputStream("\"main\" prio=5 tid=1 Sleeping\n  at java.lang.Thread.sleep(Native method)\n\n".byteInputStream())
            .build())
        startTelemetry(ingest.endpoint)
        reportAndFlush("RenderError")
        // Flattens the events of every v2 batch. associateBy below keeps only the last event for a
        // mechanism seen twice.
        val events = ingest.v2Batches.flatMap { b -> (0 until b.getJSONArray("events").length()).map { b.getJSONArray("events").getJSONObject(it) } }
        val byMechanism = events.associateBy { it.getString("mechanism") }
        assertEquals("RenderError", byMechanism.getValue("explicit").getJSONObject("sample").getString("errorClass"))
        assertEquals("signal 11 (SIGSEGV)", byMechanism.getValue("native-crash").getJSONObject("sample").getString("message"))
        assertTrue(byMechanism.containsKey("hang"))
        assertTrue(byMechanism.getValue("explicit").getJSONObject("fingerprint").getString("value").length == 16)
        assertTrue(JSONObject(Telemetry.prefs.getString("v2policy", null)!!).has("flags"))
        // statusLine takes the current time in milliseconds and must report the v2 transport under
        // enforcement.
        assertTrue(Telemetry.v2.statusLine(System.currentTimeMillis()).startsWith("v2 transport=v2(enforce)"))
        assertTrue(ingest.v1Batches.isEmpty())
        // Neither the reported event nor the events made from exits remains queued.
        assertTrue(listOf("RenderError", "NativeCrash", "ApplicationNotResponding").none { it in queuedEvents() })
    }

    @Test
    fun throttledV2PausesAndMissingV2DowngradesToV1() {
        enforce()
        ingest.answer = 429 to 60L
        val app = startTelemetry(ingest.endpoint)
        reportAndFlush("PaintError")
        // The 429 keeps the event queued; a 60 s Retry-After leaves 50 000 to 60 000 ms on the
        // stored pause.
        assertTrue("PaintError" in queuedEvents())
        assertTrue(Telemetry.prefs.getLong("pauseUntil", 0) - System.currentTimeMillis() in 50_000..60_000)
        // An ingest without /v2 turns the app to v1 for 6 h.
        command(app, "reset")
        // After the reset lifts the pause, the ingest answers normally again but no longer serves
        // /v2.
        ingest.answer = null
        ingest.v2Served = false
        command(app, "flush")
        drainTelemetry()
        // The downgrade is stored as an absolute time in prefs. The queued PaintError then goes
        // out in a v1 batch and leaves the queue.
        assertTrue(Telemetry.prefs.getLong("v2downgradeUntil", 0) > System.currentTimeMillis())
        assertTrue("PaintError" in eventsByName(ingest.v1Batches))
        assertTrue("PaintError" !in queuedEvents())
    }
}
