package app.telemetry

import app.stubs.TelemetryIngestStandIn
import app.testing.command
import app.testing.drainTelemetry
import app.testing.eventsByName
import app.testing.installRuntimeHandler
import app.testing.startTelemetry
import app.testing.stopTelemetry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The test broadcast's commands, from the receiver the start registers. */
@RunWith(RobolectricTestRunner::class)
class DebugCommandTest {
    companion object {
        private val ingest = TelemetryIngestStandIn()

        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @After
    fun stop() = stopTelemetry()

    @Test
    fun commandsRunFromTheBroadcast() {
        val app = startTelemetry(ingest.endpoint)
        assertEquals(ingest.endpoint, Telemetry.buildEndpoint(Telemetry.resolveDomain()))
        // "report" (with a test run) queues the handled test error that "flush" sends.
        command(app, "report", "tag" to "P1", "run" to "run-0042")
        drainTelemetry()
        command(app, "flush")
        drainTelemetry()
        val event = eventsByName(ingest.v1Batches).getValue("java.lang.IllegalStateException")
        assertEquals("P1 test handled error", event.getJSONObject("error").getString("message"))
        assertEquals("run-0042", event.getJSONObject("tags").getString("testRun"))
        command(app, "attest")
        assertNull(Telemetry.v2.currentTestRun(System.currentTimeMillis()))
        // "off" turns telemetry off and clears the queue; "on" turns it back on.
        Telemetry.report(Occurrence("exception", "error", true, "manual", "Queued", "x", null, null), true)
        command(app, "off")
        drainTelemetry()
        assertFalse(Telemetry.isEnabled())
        assertEquals(0, Telemetry.queue.listEventFiles().size)
        command(app, "on")
        assertTrue(Telemetry.isEnabled())
        // "policy" with json sets the policy in a debug build.
        command(app, "policy", "json" to """{"v":1,"flags":{}}""")
        drainTelemetry()
        assertEquals("""{"v":1,"flags":{}}""", Telemetry.prefs.getString("v2policy", null))
        command(app, "exits")
        drainTelemetry()
        assertTrue(ShadowLog.getLogsForTag("AcmeTelemetry").any { it.msg.startsWith("exits: ") })
        // "brand" stores the debug brand (which HostValidator's blank pattern then refuses).
        command(app, "brand", "domain" to "brand-ru.example")
        assertEquals("brand-ru.example", Telemetry.prefs.getString("debugBrand", null))
        Telemetry.prefs.edit().putLong("pauseUntil", Long.MAX_VALUE).apply()
        command(app, "reset")
        assertEquals(0L, Telemetry.prefs.getLong("pauseUntil", 0))
    }
}
