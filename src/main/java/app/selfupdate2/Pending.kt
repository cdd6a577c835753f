package app.selfupdate2

/** A download failed [retries] times and is tried again on the next tick; [promptVisible] shows its banner. */
internal data class Pending(val retries: Int, val promptVisible: Boolean) : UpdateState {
    companion object {
        /** One more attempt after [pending]. */
        fun retry(pending: Pending, promptVisible: Boolean) = Pending(pending.retries + 1, promptVisible)
    }
}
