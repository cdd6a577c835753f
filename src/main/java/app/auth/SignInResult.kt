/*
 * Holds what sign-in calls return: a saved session, a challenge waiting for an answer, or a
 * failure that carries the mapped error and its original cause.
 */
package app.auth

import app.api.AuthException

/** An unfinished user-pool sign-in: Cognito asked for [challengeName] (e.g. SOFTWARE_TOKEN_MFA). */
data class Breadcrumb(val challengeName: String, val session: String, val username: String)

sealed interface SignInResult

data class SignInSuccess(val session: QrSession) : SignInResult

data class SignInChallenge(val challenge: Breadcrumb) : SignInResult

data class SignInFailure(val error: AuthException, val cause: Throwable) : SignInResult

sealed interface LoginResult

enum class AuthSignInResult { Verifying, Expired, WrongCode, NoNetwork, Failed }
