package app.crm

/** Result of a support-session peek. */
sealed class PeekResult {
    /** Successful peek carrying [data]. */
    data class Ok(val data: SupportSessionPeekData) : PeekResult()
    object NoSession : PeekResult()
    object Unauthorized : PeekResult()
}
