package app.crm

// ── Sync coroutine ─────────────────────────
suspend fun syncCoroutine(queue: PollSource) {
    // Polls once and returns; repeated syncing needs another call.
    queue.poll()
}
