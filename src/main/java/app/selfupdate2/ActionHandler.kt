package app.selfupdate2

import android.app.Activity

/** Per-choice banner actions, each mapping a banner button to a [SelfUpdater] action. */
internal class ActionHandler(private val kind: Int) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        when (kind) {
            // Kinds 0 and 3 both start a fresh check.
            0 -> SelfUpdater.checkForUpdates()
            1 -> SelfUpdater.resetState()
            2 -> {
                // Does nothing unless the state is still Pending when the button is tapped.
                val pending = SelfUpdater.state as? Pending
                if (pending != null) {
                    SelfUpdater.setState(Pending.retry(pending, false))
                }
            }
            3 -> SelfUpdater.checkForUpdates()
            4 -> SelfUpdater.promptInstall(activity)
            5 -> SelfUpdater.setState(Idle)
            // From a Blocked state: request the download again if no apk row is known, move to PendingInstall
            // if the apk file is at hand, else reset.
            else -> {
                val b = SelfUpdater.state as? Blocked
                if (b != null) {
                    val apk = b.apk
                    // downloadFile is asked only when the Blocked state carries an apk row.
                    val outFile = apk?.let { SelfUpdater.downloadFile(it) }
                    when {
                        apk == null -> SelfUpdater.requestDownload(true)
                        outFile != null -> SelfUpdater.setState(PendingInstall(apk, outFile))
                        else -> SelfUpdater.resetState()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Each handler is exposed as a plain static field without a getter.
         */
        @JvmField
        val checkForUpdates = ActionHandler(0)
        @JvmField
        val resetState = ActionHandler(1)
        @JvmField
        val hidePending = ActionHandler(2)
        @JvmField
        val checkAgain = ActionHandler(3)
        @JvmField
        val promptInstall = ActionHandler(4)
        @JvmField
        val setIdle = ActionHandler(5)
        @JvmField
        val retryBlocked = ActionHandler(6)
    }
}
