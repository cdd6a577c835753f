package app.crm.viewmodel

import app.auth.QrSession

/** Outcome of submitting a sign-in challenge answer. */
sealed class ClientRouteArgs {
    data class Continue(val session: QrSession) : ClientRouteArgs()
    data class Delete(val error: Throwable) : ClientRouteArgs()
    object Cancel : ClientRouteArgs()
}
