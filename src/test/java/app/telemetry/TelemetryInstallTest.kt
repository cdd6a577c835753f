/*
 * Checks that starting the app under Robolectric initializes and enables telemetry and installs
 * CrashHandler as the default uncaught exception handler.
 */
package app.telemetry

import app.testing.installRuntimeHandler
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelemetryInstallTest {
    companion object {
        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @Test
    fun appStartInstallsTelemetry() {
        assertTrue(Telemetry.initialized)
        assertTrue(Telemetry.isEnabled())
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
    }
}
