/*
 * Runs passkey registration and sign-in through Android's Credential Manager for one activity,
 * taking WebAuthn options JSON from the caller and returning the platform's response JSON. Both
 * calls reject devices below API 28 before touching the manager. Platform errors are mapped to
 * PasskeyException codes through toPasskeyException, and responses that are not public-key
 * credentials are rejected. The manager is created lazily on first use and reused afterwards.
 */
package app.passkey

import android.app.Activity
import android.os.Build
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import java.util.concurrent.CancellationException

class PasskeyClient2(val activity: Activity) {
    /**
     * Created on the first access of value, so constructing this class does not touch Credential
     * Manager, and both suspend calls then share the one instance.
     */
    val credentialManager = lazy { CredentialManager.create(activity) }

    suspend fun createPasskey(optionsJson: String): String {
        if (Build.VERSION.SDK_INT < 28) {
            throw PasskeyException("passkey_unsupported", "Android < 9")
        }
        val response: CreateCredentialResponse = try {
            credentialManager.value.createCredential(
                context = activity,
                request = CreatePublicKeyCredentialRequest(optionsJson),
            )
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown unchanged so that the general catch below does
            // not turn it into a passkey_failed error.
            throw e
        } catch (e: Exception) {
            throw e.toPasskeyException()
        }
        // A successful call can still return another credential kind, which is reported as
        // passkey_bad_response together with the response type.
        val created = response as? CreatePublicKeyCredentialResponse
            ?: throw PasskeyException("passkey_bad_response", "не passkey: ${response.type}")
        return created.registrationResponseJson
    }

    suspend fun getPasskey(optionsJson: String): String {
        if (Build.VERSION.SDK_INT < 28) {
            throw PasskeyException("passkey_unsupported", "Android < 9")
        }
        // The options JSON is passed as the request's only credential option, so only public-key
        // credentials are asked for.
        val option = GetPublicKeyCredentialOption(optionsJson)
        val result: GetCredentialResponse = try {
            credentialManager.value.getCredential(
                context = activity,
                request = GetCredentialRequest(listOf(option), null, false, null, true),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw e.toPasskeyException()
        }
        val credential = result.credential as? PublicKeyCredential
            ?: throw PasskeyException("passkey_bad_response", "не passkey: ${result.credential.type}")
        return credential.authenticationResponseJson
    }
}

/** Credential Manager errors as PasskeyException: cancelled, no passkey on the device, or failed. */
private fun Exception.toPasskeyException(): PasskeyException = when (this) {
    is PasskeyException -> this
    is CreateCredentialCancellationException, is GetCredentialCancellationException ->
        PasskeyException("passkey_cancelled", message ?: "отменено", cause = this)
    is NoCredentialException -> PasskeyException("passkey_no_credential", message ?: "нет passkey", cause = this)
    else -> PasskeyException("passkey_failed", message ?: javaClass.simpleName, cause = this)
}
