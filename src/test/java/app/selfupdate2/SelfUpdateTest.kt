/*
 * Runs MainActivity with the RecordingSession shadow, which records what is written into install
 * sessions and the status receiver a commit uses. Each test publishes a build on its own
 * UpdateHostStandIn and calls start. start points SelfUpdater.manifestUrl at the host, builds the
 * activity and idles the main looper past the check its resume schedules. settle then polls
 * SelfUpdater.busyCount until background work ends. SelfUpdater and RecordingSession keep global
 * state, so @After resets the recorder and closes the host. banner, texts and tap read and press
 * the banner's views.
 */
package app.selfupdate2

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.stubs.UpdateHostStandIn
import app.testing.installRuntimeHandler
import com.lanmevia.support.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Self-update from the app's start against the update host stand-in (the app's installed version is 1). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSession::class])
class SelfUpdateTest {
    companion object {
        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host.
     */
    private val host = UpdateHostStandIn()
    /**
     * 300,000 bytes in a fixed pattern. The banner reports this size as 0.3 MB.
     */
    private val apk = ByteArray(300_000) { (it * 31).toByte() }
    /**
     * Builds are published under the app's own package name, so the updater treats them as its
     * own.
     */
    private val pkg = RuntimeEnvironment.getApplication().packageName

    @After
    fun close() {
        // These are companion fields of the shadow, so they would otherwise carry over into the
        // next test.
        RecordingSession.written.clear()
        RecordingSession.committed = null
        host.close()
    }

    /** MainActivity from the app's start, run past the check its resume schedules. */
    private fun start(): ActivityController<MainActivity> {
        // This has to be set before setup, because the check scheduled on resume reads it.
        SelfUpdater.manifestUrl = host.manifestUrl
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Moves the main looper clock on 3 s so the delayed check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        settle()
        return controller
    }

    /** Lets the updater's background work finish and its results reach the main thread. */
    private fun settle() {
        // Polls up to 400 times with 25 ms sleeps, about 10 s in all. Idling on each pass lets
        // results posted to the main thread run.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (SelfUpdater.busyCount == 0) return
            Thread.sleep(25)
        }
        fail("self-update still busy")
    }

    private fun banner(activity: Activity): ViewGroup? =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag("lanmevia-self-update-banner")

    /**
     * Button extends TextView, so button labels appear in the list after the message, in view
     * order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun tap(activity: Activity, label: String) {
        // Depth-first search for the first Button whose text is exactly the label.
        fun find(view: View): Button? = when (view) {
            is Button -> view.takeIf { it.text == label }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // The !! fails the test if the banner or the button is missing. settle then waits for the
        // work the tap starts.
        find(banner(activity)!!)!!.performClick()
        settle()
    }

    @Test
    fun sameVersionIsUpToDate() {
        // Version code 1 equals the installed one, so the state is UpToDate with the published
        // version name.
        host.publish(pkg, "support-1.apk", apk, 1, "1.0")
        val activity = start().get()
        assertEquals(UpToDate("1.0"), SelfUpdater.state)
        assertEquals(listOf("You have the latest version (1.0)"), texts(banner(activity)!!))
    }

    @Test
    fun unreachableManifestFailsTheCheck() {
        // Nothing is published, so fetching the manifest fails.
        val activity = start().get()
        assertEquals(CheckFailed, SelfUpdater.state)
        assertEquals(listOf("Could not check for updates"), texts(banner(activity)!!))
        // With the host down the next check, not held back by the failed one, fails the same way.
        host.close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        // The check is called directly, not through a resume.
        SelfUpdater.checkForUpdates()
        settle()
        assertEquals(CheckFailed, SelfUpdater.state)
    }

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        host.publish(pkg, "support-2.apk", apk, 2, "2.0")
        val activity = start().get()
        // The size shown is 300,000 bytes as 0.3 MB, and the Later and Download button labels
        // follow the message.
        assertEquals(listOf("Version 2.0 is available (0.3 MB)", "Later", "Download"), texts(banner(activity)!!))

        tap(activity, "Download")
        assertTrue(SelfUpdater.state is PendingInstall)
        assertEquals(listOf("Version 2.0 is ready to install", "Later", "Install"), texts(banner(activity)!!))

        // Grants the right to request package installs before Install is tapped.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        tap(activity, "Install")
        // Everything written into the session under "base.apk" must equal the published bytes.
        assertArrayEquals(apk, RecordingSession.written.getValue("base.apk").toByteArray())
        // The installer's answer reaches InstallStatusReceiver through the committed status receiver.
        RecordingSession.committed!!.sendIntent(activity, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        // Idling lets the receiver's update reach SelfUpdater.state.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Idle, SelfUpdater.state)
        assertNull(banner(activity))
    }

    @Test
    fun storeInstallOpensTheStorePage() {
        host.publish(pkg, "support-2.apk", apk, 2, "2.0")
        val app = RuntimeEnvironment.getApplication()
        // The store's package is set as the install source, so Download opens the store page
        // instead of downloading.
        shadowOf(app.packageManager).setInstallSourceInfo(pkg, "com.android.vending", "com.android.vending")
        tap(start().get(), "Download")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=$pkg", intent.dataString)
        assertEquals("com.android.vending", intent.`package`)
        // Nothing was downloaded, so the offer remains.
        assertTrue(SelfUpdater.state is UpdateAvailable)
    }

    @Test
    fun wrongSha256IsNotInstalled() {
        // Publishes a sha256 given here instead of the one taken from apk.
        host.publish(pkg, "support-2.apk", apk, 2, "2.0", sha256 = "0".repeat(64))
        val activity = start().get()
        tap(activity, "Download")
        // The first rejected download gives Pending(1, true). The banner shows retry count 1 with
        // only Hide.
        assertEquals(Pending(1, true), SelfUpdater.state)
        assertEquals(listOf("Download failed, retrying (1)", "Hide"), texts(banner(activity)!!))
        // The rejected file never reaches an install session.
        assertTrue(RecordingSession.written.isEmpty())
    }

    @Test
    fun failedSessionIsAbandonedAndBlocked() {
        host.publish(pkg, "support-2.apk", apk, 2, "2.0")
        val activity = start().get()
        tap(activity, "Download")
        (SelfUpdater.state as PendingInstall).file.delete()
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        tap(activity, "Install")
        assertTrue(SelfUpdater.state is Blocked)
        // The message is dropped, and the buttons Close and Retry must follow it.
        assertEquals(listOf("Close", "Retry"), texts(banner(activity)!!).drop(1))
        // No install session is left open after the failure.
        assertTrue(RuntimeEnvironment.getApplication().packageManager.packageInstaller.allSessions.isEmpty())
        assertNull(RecordingSession.committed)
    }

    @Test
    fun nextStartRestoresTheDownloadAndAbandonsStaleSessions() {
        host.publish(pkg, "support-2.apk", apk, 2, "2.0")
        val activity = start().get()
        tap(activity, "Download")
        val installer = RuntimeEnvironment.getApplication().packageManager.packageInstaller
        // Creates an inactive session for this package, as one left over by an earlier run would
        // be.
        val stale = installer.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply { setAppPackageName(pkg) },
        )
        installer.getSessionInfo(stale)!!.active = false // left over from an earlier run
        // The host is closed, so the restored download must come from the file on disk.
        host.close()
        // The next process start, with the update host out of reach.
        SelfUpdater.start(RuntimeEnvironment.getApplication())
        // Polls up to 400 times, sleeping and idling only while the state is not yet
        // PendingInstall.
        repeat(400) { if (SelfUpdater.state !is PendingInstall) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("support-2.apk", (SelfUpdater.state as PendingInstall).file.name)
        // The stale session has been abandoned at start.
        assertNull(installer.getSessionInfo(stale))
    }

    @Test
    fun readyUpdateInstallsOnceTheAppIsInTheBackground() {
        host.publish(pkg, "support-2.apk", apk, 2, "2.0")
        val controller = start()
        tap(controller.get(), "Download")
        shadowOf(controller.get().packageManager).setCanRequestPackageInstalls(true)
        // Pausing and stopping puts the app in the background. The 11 s of looper time then let
        // the scheduled install run without any tap.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        settle()
        assertArrayEquals(apk, RecordingSession.written.getValue("base.apk").toByteArray())
        assertTrue(RecordingSession.committed != null)
    }
}
