package app.ui2

/** Allows at most 5 bug reports an hour; the state is the comma-separated send times. */
object BugRateLimiter {
    private const val WINDOW_MS = 3_600_000L
    private const val MAX_REPORTS = 5

    /** Returns whether a report may go now, and the state to store if it does. */
    fun check(now: Long, state: String?): Pair<Boolean, String> {
        val recent = state.orEmpty().split(',').mapNotNull { it.toLongOrNull() }.filter { now - it in 0 until WINDOW_MS }
        if (recent.size >= MAX_REPORTS) return false to recent.joinToString(",")
        return true to (recent + now).joinToString(",")
    }
}
