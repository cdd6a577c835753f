package app.auth

/** Outcome of asking the user for a sign-in credential. */
sealed interface PasskeyResult {
    data class Credential(val token: String, val id: String) : PasskeyResult
    object Cancelled : PasskeyResult
    object Unavailable : PasskeyResult
    data class Failure(val message: String) : PasskeyResult
}
