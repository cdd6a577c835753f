/*
 * Runs a single poll on the given PollSource and then returns.
 */
package app.crm

import app.sync.PollSource

// ── Sync coroutine ─────────────────────────
suspend fun syncCoroutine(queue: PollSource) {
    queue.poll()
}
