/*
 * Turns a package installer status broadcast into self-updater state: it shows or defers the
 * user's confirmation, marks success as idle and records a failure as blocked.
 */
package com.lanmevia.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import app.selfupdate2.Blocked
import app.selfupdate2.Idle
import app.selfupdate2.PendingInstall
import app.selfupdate2.SelfUpdater

/** Receives the result of an install session committed by the self-updater. */
class InstallStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra reads as failure and takes the last branch.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                // In the background the confirmation waits for the next resumed activity.
                if (intent.getBooleanExtra("com.lanmevia.update.FOREGROUND", false)) {
                    // A receiver context has no task of its own, so the confirmation activity
                    // needs a new task.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    SelfUpdater.installPending = true
                }
            }
            PackageInstaller.STATUS_SUCCESS -> SelfUpdater.setState(Idle)
            else -> {
                // A failure is recorded only while an install is pending; in any other state the
                // broadcast is ignored.
                val ready = SelfUpdater.state as? PendingInstall ?: return
                // Status 1 without a message is recorded as "status 1".
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "status $status"
                SelfUpdater.setState(Blocked(ready.apk, message))
            }
        }
    }
}
