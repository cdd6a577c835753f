package app.crm

import app.sync.PollSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Launches a loop in the given scope that waits 30 s and then polls, for as long as the scope is active. */
fun CoroutineScope.pollLoop(poller: PollSource) {
    launch {
        while (isActive) {
            // The delay comes first, so the first poll runs 30 s after launch rather than at once.
            delay(30_000)
            poller.poll()
        }
    }
}
