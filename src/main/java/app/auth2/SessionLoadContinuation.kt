package app.auth2

import app.auth.AuthRepository

/** Suspending call that asks [client] for the user id. */
class SessionLoadContinuation(private val client: AuthRepository) {

	/**
	 * Returns whatever getSubject returns, with no fallback or error handling here.
	 */
	suspend fun run() = client.getSubject()
}
