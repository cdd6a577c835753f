/*
 * Installs a downloaded update of the app itself through Android's PackageInstaller. run casts the
 * target to PendingInstall, opens a full-install session for the app's own package, streams the
 * file in as base.apk, then commits it. The result goes to InstallStatusReceiver, which gets the
 * foreground flag. If anything fails, the session is abandoned if one was created, and the updater
 * state becomes Blocked with a described message.
 */
package app.selfupdate

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.compat.SessionParamsCompat
import app.selfupdate2.Blocked
import app.selfupdate2.PendingInstall
import app.selfupdate2.SelfUpdater
import com.lanmevia.update.InstallStatusReceiver

/**
 * [PENDING_INSTALL] [mode]: writes the downloaded APK into an install session and commits it.
 */
class SelfUpdateRunnable(
    val target: Any,
    val foreground: Boolean,
    val mode: Int,
) : Runnable {

    override fun run() {
        // A mode other than PENDING_INSTALL matches no branch, so run does nothing.
        when (mode) {
            PENDING_INSTALL -> {
                val ready = target as PendingInstall
                val installer = SelfUpdater.context().packageManager.packageInstaller

                // -1 means no session exists yet, so the catch block abandons only a session that
                // createSession actually returned.
                var sessionId = -1
                try {
                    val apk = ready.file
                    val params = PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL,
                    ).apply {
                        setAppPackageName(SelfUpdater.context().packageName)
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
                            // fsync flushes the copied bytes to storage before the stream closes
                            // and the commit follows.
                            session.fsync(out)
                        }
                        // The session is committed only after the write stream is closed.
                        val receiver = Intent(SelfUpdater.context(), InstallStatusReceiver::class.java)
                            .setAction("com.lanmevia.update.INSTALL_STATUS")
                            .putExtra("com.lanmevia.update.FOREGROUND", foreground)
                        // Since API 31 a PendingIntent must state its mutability, and FLAG_MUTABLE
                        // lets the installer add its status extras to the delivered broadcast.
                        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                PendingIntent.FLAG_MUTABLE
                            } else 0)
                        // Using sessionId as the request code keeps each session's PendingIntent
                        // separate, so sessions 12 and 13 do not overwrite each other's extras.
                        val pi = PendingIntent.getBroadcast(
                            SelfUpdater.context(), sessionId, receiver, flags,
                        )
                        // commit returns at once, and the install outcome arrives later at the
                        // receiver, so the log below records only the submission.
                        session.commit(pi.intentSender)
                    }
                    Log.i("ExampleSelfUpdate", "session $sessionId committed (foreground=$foreground)")
                } catch (t: Throwable) {
                    Log.w("ExampleSelfUpdate", "install session failed", t)
                    if (sessionId >= 0) {
                        // runCatching keeps a failing abandon from skipping the Blocked state
                        // update.
                        runCatching { installer.abandonSession(sessionId) }
                    }
                    val message = SelfUpdater.describe(t)
                    SelfUpdater.setState(Blocked(ready.apk, message))
                }
            }
        }
    }

    private companion object {
        const val PENDING_INSTALL = 1
    }
}
