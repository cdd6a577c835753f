package app.crm

import timber.log.Timber

/** Failures of the account's user records. */
object Logger {
    fun report(userId: String, ownerId: String) = Timber.w("user record users/%s/%s not saved", userId, ownerId)

    fun w(owner: String, email: String) = Timber.w("user record users/%s/%s not read", owner, email)
}
