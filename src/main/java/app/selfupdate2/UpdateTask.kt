package app.selfupdate2

import android.util.Log

/**
 * A Runnable bound to one [state]: kind 0 resets to [Idle] if [state] is still the current one; any other
 * kind hands [state] to the registered listeners.
 */
internal class UpdateTask(private val state: UpdateState, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Identity check, so a reset posted for an earlier state does nothing once a newer
                // state has replaced it.
                if (SelfUpdater.state === state) SelfUpdater.setState(Idle)
            }
            else -> {
                for (listener in SelfUpdater.listeners) {
                    // A throwing listener is logged and the remaining listeners still receive the
                    // state.
                    runCatching { listener(state) }.onFailure { Log.w(TAG, "listener", it) }
                }
            }
        }
    }

    private companion object {
        private const val TAG = "ExampleSelfUpdate"
    }
}
