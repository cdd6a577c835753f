package app.auth3

import app.passkey.PasskeyException
import java.io.IOException

/**
 * The passkey texts of one language, in the order PasskeyText.textsFor lists them, and the text
 * for a failed passkey request.
 */
data class ErrorMapper(
    val signIn: String,
    val passkeyRejected: String,
    val totpRequired: String,
    val noCredential: String,
    val unavailable: String,
    val signInFailed: String,
    val sectionTitle: String,
    val sectionHint: String,
    val add: String,
    val empty: String,
    val loadFailed: String,
    val retry: String,
    val created: String,
    val lastUsed: String,
    val neverUsed: String,
    val backedUp: String,
    val disabled: String,
    val disabledHint: String,
    val otherHost: String,
    val rename: String,
    val renameTitle: String,
    val nameLabel: String,
    val nameRequired: String,
    val nameTooLong: String,
    val save: String,
    val delete: String,
    val deleteTitle: String,
    val deleteMessage: String,
    val deleteLastTitle: String,
    val deleteLastMessage: String,
    val deleteAnyway: String,
    val cancel: String,
    val successText: String,
    val renamed: String,
    val deleted: String,
    val reauthRequired: String,
    val signInAgain: String,
    val emailUnverified: String,
    val deviceSession: String,
    val tooMany: String,
    val alreadyRegistered: String,
    val emailFailed: String,
    val rateLimited: String,
    val notSupported: String,
    val sessionExpired: String,
    val networkError: String,
    val genericError: String,
    val title: String,
    val body: String,
    val create: String,
    val later: String,
    val close: String,
) {
    /** The text for a failed request, or null when the failure has none of its own. */
    fun messageFor(e: Throwable): String? = when (if (e is PasskeyException) e.code else null) {
        "passkey_unsupported" -> notSupported
        "passkey_device_session" -> deviceSession
        "passkey_no_session" -> sessionExpired
        "passkey_no_credential" -> noCredential
        "passkey_rejected" -> passkeyRejected
        "too_many_requests" -> rateLimited
        "reauth_required" -> reauthRequired
        "email_unverified" -> emailUnverified
        "too_many_passkeys" -> tooMany
        "already_registered" -> alreadyRegistered
        "email_failed" -> emailFailed
        else -> if (e is IOException) networkError else null
    }

    /** Null when the user cancelled, else the request's text or the generic one. */
    fun map(e: Throwable): String? =
        if ((e as? PasskeyException)?.code == "passkey_cancelled") null else messageFor(e) ?: genericError

    /** False where the user can do nothing here: a cancelled request, a device without passkeys or a device-code session. */
    fun isRecoverable(e: Throwable): Boolean =
        (e as? PasskeyException)?.code !in setOf("passkey_cancelled", "passkey_unsupported", "passkey_device_session")
}
