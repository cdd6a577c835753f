/*
 * Checks the flush that posts the queue to the ingest as v1 batches, and how the answer's status
 * decides the events' fate. Success deletes the files, and 429 keeps them and stores a pause from
 * Retry-After. Any other 4xx drops them, 5xx keeps them and counts a failure, and 410 wipes the
 * queue and disables telemetry until a reset. The ingest's answer and recorded batches are shared
 * by the class, so each test clears them after stopping telemetry.
 */
package app.telemetry

import app.stubs.TelemetryIngestStandIn
import app.testing.command
import app.testing.drainTelemetry
import app.testing.eventsByName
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

/** The v1 flush sends the queue to the ingest stand-in and applies its answers. */
@RunWith(RobolectricTestRunner::class)
class TelemetryUploadTest {
    companion object {
        private val ingest = TelemetryIngestStandIn()

        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @After
    fun clearIngest() {
        stopTelemetry()
        ingest.answer = null
        ingest.v1Batches.clear()
    }

    /**
     * Queues one event and asks for a flush through the test broadcast. It then waits on the
     * executor, so the upload and the applied answer are done before any assertion.
     */
    private fun reportAndFlush(name: String) {
        Telemetry.report(Occurrence("exception", "error", true, "manual", name, "failed", null, "test"), false)
        command(Telemetry.appContext, "flush")
        drainTelemetry()
    }

    @Test
    fun flushSendsTheQueueAndDeletesIt() {
        startTelemetry(ingest.endpoint)
        reportAndFlush("SyncError")
        assertEquals("failed", eventsByName(ingest.v1Batches).getValue("SyncError").getJSONObject("error").getString("message"))
        assertTrue("SyncError" !in queuedEvents())
    }

    @Test
    fun answersAreApplied() {
        val app = startTelemetry(ingest.endpoint)
        // 429 keeps the batch and pauses for Retry-After.
        ingest.answer = 429 to 120L
        reportAndFlush("Throttled")
        assertTrue("Throttled" in queuedEvents())
        // The pause is stored as an absolute time: a Retry-After of 120 s leaves about 120 000 ms.
        // The lower bound allows for time spent in the flush itself.
        val pause = Telemetry.prefs.getLong("pauseUntil", 0) - System.currentTimeMillis()
        assertTrue(pause in 100_000..120_000)
        // Other 4xx drop the batch.
        command(app, "reset")
        // The reset above lifts the 429 pause so this flush runs.
        ingest.answer = 400 to null
        reportAndFlush("Malformed")
        // Throttled was still queued, so it went out in the same batch as Malformed and both are
        // dropped.
        assertTrue(listOf("Throttled", "Malformed").none { it in queuedEvents() })
        // 5xx keeps it for a retry with backoff.
        ingest.answer = 503 to null
        val failed = Telemetry.failedCount
        reportAndFlush("Unavailable")
        assertTrue("Unavailable" in queuedEvents())
        // A 5xx keeps the file and adds exactly one to failedCount.
        assertEquals(failed + 1, Telemetry.failedCount)
        // 410 wipes the queue and turns telemetry off for a day.
        ingest.answer = 410 to null
        reportAndFlush("Gone")
        assertTrue(queuedEvents().isEmpty())
        assertFalse(Telemetry.isEnabled())
        command(app, "reset")
        assertTrue(Telemetry.isEnabled())
        // Every flush here got an error status, and none of their batches is among the ingest's
        // recorded ones.
        assertTrue(ingest.v1Batches.isEmpty())
    }
}
