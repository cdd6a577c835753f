package app.telemetry

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelemetryInstallTest {
    companion object {
        /** Android's runtime gives every process a default handler that CrashHandler chains to; the JVM gives none. */
        @JvmStatic @BeforeClass
        fun runtimeHandler() = Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: ${e.stackTraceToString()}") }
    }

    @Test
    fun appStartInstallsTelemetry() {
        assertTrue(Telemetry.initialized)
        assertTrue(Telemetry.isEnabled())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }
}
