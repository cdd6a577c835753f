/*
 * Holds at most one waiting Job in an atomic slot. tryAwait claims the empty slot and joins the
 * Job while the condition holds; dispose empties the slot and completes that Job.
 */
package app.transport.forwarding

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class ResumeGuard {
    @Volatile
    private var a: Any? = null

    suspend fun awaitCondition(condition: () -> Boolean) {
        // When tryAwait returns false, including after it claimed the slot but found the condition
        // false, dispose clears the slot and completes whatever Job it holds.
        if (!tryAwait(condition)) dispose()
    }

    /**
     * Занимает пустой слот своим ожиданием; если [condition] выполнено — приостанавливается на нём.
     * Возвращает false, если слот уже занят или условие ложно.
     */
    suspend fun tryAwait(condition: () -> Boolean): Boolean {
        val waiter = Job()
        while (true) {
            if (UPDATER.compareAndSet(this, null, waiter)) {
                if (condition()) {
                    waiter.join()
                    return true
                }
            } else if (UPDATER.get(this) == null) {
                // The holder released the slot between the two reads, so the claim is retried.
                continue
            }
            return false
        }
    }

    fun dispose() {
        val previous = UPDATER.getAndSet(this, null) as Job?
        if (previous != null) (previous as CompletableJob).complete()
    }

    companion object {
        private val UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            ResumeGuard::class.java, Any::class.java, "a"
        )
    }
}
