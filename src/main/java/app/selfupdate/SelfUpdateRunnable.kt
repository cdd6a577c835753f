package app.selfupdate

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.camera.CameraInactiveException
import app.camera.control.CameraController
import app.camera.control.CameraEnableTask
import app.camera.control.CameraTask
import app.camera.control.ShakeRunnable
import app.camera.util.CameraCallback
import app.compat.SessionParamsCompat
import app.selfupdate2.Blocked
import app.selfupdate2.PendingInstall
import app.selfupdate2.SelfUpdater
import com.lanmevia.update.InstallStatusReceiver

/**
 * Single `Runnable` backing three callbacks, selected by [mode]:
 *
 * - [CAMERA_STATE]: switches a [CameraState] on or off.
 * - [PENDING_INSTALL]: writes the downloaded APK into an install session and commits it.
 * - any other value: sets the active-resuming flag of a [CameraTask].
 */
class SelfUpdateRunnable(
    val target: Any,
    val foreground: Boolean,
    val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            CAMERA_STATE -> {
                val state = target as CameraState
                // Repeated calls with an unchanged value do nothing, so an open is queued or a
                // callback failed at most once per transition.
                if (state.enabled != foreground) {
                    state.enabled = foreground
                    if (foreground) {
                        if (state.pendingOpen) {
                            val controller = state.controller as CameraController
                            controller.executor.execute(CameraEnableTask(controller, 1))
                            // Cleared only after the enable task is queued, so a deferred open
                            // runs once.
                            state.pendingOpen = false
                        }
                    } else {
                        val callback = state.callback as CameraCallback?
                        if (callback != null) {
                            callback.setException(CameraInactiveException("The camera control has became inactive."))
                            // Dropping the callback ensures the inactive exception is delivered
                            // only once.
                            state.callback = null
                        }
                    }
                }
            }
            PENDING_INSTALL -> {
                val ready = target as PendingInstall
                val installer = SelfUpdater.application().packageManager.packageInstaller

                // -1 marks that no session exists yet, so the failure path abandons only a session
                // that was actually created.
                var sessionId = -1
                try {
                    val apk = ready.file
                    val params = PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL,
                    ).apply {
                        setAppPackageName(SelfUpdater.application().packageName)
                        setSize(apk.length())
                        setInstallReason(PackageManager.INSTALL_REASON_USER)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            SessionParamsCompat.configureForApi31(this)
                        }
                    }
                    sessionId = installer.createSession(params)
                    installer.openSession(sessionId).use { session ->
                        session.openWrite("base.apk", 0, apk.length()).use { out ->
                            apk.inputStream().use { input ->
                                input.copyTo(out, bufferSize = 64 * 1024)
                            }
                            // Flushes the written bytes to storage before the stream closes and
                            // the session is committed.
                            session.fsync(out)
                        }
                        // The session is committed only after the write stream is closed.
                        val receiver = Intent(SelfUpdater.application(), InstallStatusReceiver::class.java)
                            .setAction("com.lanmevia.update.INSTALL_STATUS")
                            .putExtra("com.lanmevia.update.FOREGROUND", foreground)
                        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The installer adds status extras to the broadcast, so the intent
                                // must stay mutable. From API 31 on, mutability has to be stated
                                // explicitly.
                                PendingIntent.FLAG_MUTABLE
                            } else 0)
                        // Using sessionId as the request code keeps each session's PendingIntent
                        // distinct. FLAG_UPDATE_CURRENT refreshes the FOREGROUND extra when a
                        // request code is reused.
                        val pi = PendingIntent.getBroadcast(
                            SelfUpdater.application(), sessionId, receiver, flags,
                        )
                        session.commit(pi.intentSender)
                    }
                    Log.i("ExampleSelfUpdate", "session $sessionId committed (foreground=$foreground)")
                } catch (t: Throwable) {
                    Log.w("ExampleSelfUpdate", "install session failed", t)
                    if (sessionId >= 0) {
                        // An abandon failure is swallowed so it cannot hide the original error,
                        // and Blocked is still published.
                        runCatching { installer.abandonSession(sessionId) }
                    }
                    val message = SelfUpdater.describe(t)
                    SelfUpdater.publish(Blocked(ready.update, message))
                }
            }
            else -> {
                val task = target as CameraTask
                task.activeResuming = foreground
                // Resuming opens the task only if an open was deferred while it was inactive.
                if (foreground && task.state == ShakeRunnable.PENDING_OPEN) {
                    task.tryOpen(false)
                }
            }
        }
    }

    private companion object {
        const val CAMERA_STATE = 0
        const val PENDING_INSTALL = 1
    }
}
