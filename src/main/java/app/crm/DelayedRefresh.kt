package app.crm

import app.sync.PollSource

import kotlinx.coroutines.delay

/** Waits five seconds, then lets the source refresh. */
suspend fun delayedRefresh(source: PollSource) {
    // delay is cancellable, so cancelling during the wait skips the refresh.
    delay(5000)
    source.poll()
}
