package app.crm

import app.sync.PollSource
import kotlinx.coroutines.sync.withLock

/** Reads the stored outbox once so the pending count is right before the first flush. */
class OutboxLoadTask(private val queue: PollSource) {
    suspend fun run() {
        queue.mutex.withLock { queue.load() }
    }
}
