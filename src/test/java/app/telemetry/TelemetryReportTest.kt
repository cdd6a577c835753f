/*
 * Checks that events passed to Telemetry.report, or to the default uncaught-exception handler, are
 * written to the on-disk queue. Each event must carry a 16-hex-digit fingerprint, an id, a
 * timestamp and the newest 40 breadcrumbs, and no email address from its message. The limiter must
 * count a repeated report as a duplicate and drop reports past 30 a minute. Every test starts
 * telemetry against the ingest endpoint and stops it in the @After, so the next start installs it
 * afresh.
 */
package app.telemetry

import app.stubs.TelemetryIngestStandIn
import app.testing.command
import app.testing.drainTelemetry
import app.testing.installRuntimeHandler
import app.testing.queuedEvents
import app.testing.startTelemetry
import app.testing.stopTelemetry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Telemetry.report and the crash handler write scrubbed, fingerprinted events into the queue. */
@RunWith(RobolectricTestRunner::class)
class TelemetryReportTest {
    companion object {
        private val ingest = TelemetryIngestStandIn()

        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    private fun error(name: String, message: String) =
        Occurrence("exception", "error", true, "manual", name, message, null, "test")

    @After
    fun stop() = stopTelemetry()

    @Test
    fun reportQueuesAScrubbedEventWithItsBreadcrumbs() {
        startTelemetry(ingest.endpoint)
        // 45 breadcrumbs against a 40-entry trail: only the newest 40 stay, so index 39 holds
        // "screen 44" and "screen 0" to "screen 4" are gone.
        repeat(45) { Telemetry.breadcrumb("nav", "screen $it") }
        Telemetry.report(error("LoadError", "load failed for ana@example.com"), false)
        drainTelemetry()
        val event = queuedEvents().getValue("LoadError")
        assertTrue(event.getString("fp").matches(Regex("[0-9a-f]{16}")))
        assertTrue(event.getString("id").isNotEmpty() && event.getLong("ts") > 0)
        // The address must not survive anywhere in the serialized event, not only in the error
        // message.
        assertFalse(event.toString().contains("ana@example.com"))
        val crumbs = event.getJSONArray("breadcrumbs")
        assertEquals(40, crumbs.length())
        assertEquals("screen 44", crumbs.getJSONObject(39).getString("msg"))
    }

    @Test
    fun crashIsQueuedInlineThenHandedOn() {
        val handedOn = ArrayList<Throwable>()
        // Set before the start, so the handler it chains to is this recorder and the last
        // assertion can see the crash handed on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        val app = startTelemetry(ingest.endpoint)
        // The test broadcast's "crash" throws on the main thread; the runtime would hand it to the
        // default handler as the thread dies.
        val crash = runCatching { command(app, "crash", "tag" to "T1") }.exceptionOrNull()!!
        // Calls the installed default handler inline, as the dying thread would. The test reads
        // the queue with no drain first, because the event is written before this call returns.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // Restores the printing handler, so the recorder does not stay the default for later
        // tests.
        installRuntimeHandler()
        val event = queuedEvents().getValue("java.lang.IllegalStateException")
        assertEquals("fatal", event.getString("level"))
        assertEquals("uncaught", event.getString("mechanism"))
        assertEquals("T1 test crash (kind 18)", event.getJSONObject("error").getString("message"))
        assertTrue(handedOn.any { it === crash })
    }

    @Test
    fun limiterCountsDuplicatesAndRate() {
        startTelemetry(ingest.endpoint)
        val (dup, rate) = Telemetry.duplicateCount to Telemetry.rateLimitedCount
        // Two identical reports: the second counts as one duplicate, which leaves 32 distinct
        // reports (1 plus 31) facing the limit.
        repeat(2) { Telemetry.report(error("Same", "same failure"), true) }
        repeat(31) { Telemetry.report(error("Other$it", "other failure"), true) }
        assertEquals(dup + 1, Telemetry.duplicateCount)
        // 30 a minute: the 31st and 32nd are dropped (an earlier one if a background crash took a slot).
        assertTrue(Telemetry.rateLimitedCount - rate >= 2)
        // 32 distinct reports minus at least 2 dropped leaves exactly 30 event files.
        assertEquals(30, queuedEvents().size)
    }
}
