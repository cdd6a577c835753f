package app.auth2

import app.auth.LoginViewModel

/** Suspending call that asks [client] for the user id. */
class SessionLoadContinuation(private val client: LoginViewModel) {

	/**
	 * Returns whatever getUserId returns, with no fallback or error handling here.
	 */
	suspend fun run() = client.getUserId()
}
