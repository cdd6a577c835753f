package app.credentials

import android.app.Activity
import android.os.Bundle
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCustomCredentialOption
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import app.auth.GoogleRegisterCall
import app.auth.PasskeyResult
import app.auth2.TokenClaims
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Google account sign-in (kind 17): a Google ID token from Credential Manager, registered with the
 * backend when asked, returned with the account's email.
 */
class CredentialPrompt(val type: Int) {
    @JvmField
    val http: OkHttpClient = OkHttpClient.Builder().callTimeout(20L, TimeUnit.SECONDS).build()

    @JvmField
    val json = Json { ignoreUnknownKeys = true }

    suspend fun authenticate(activity: Activity, accountName: String, register: Boolean): PasskeyResult {
        // Accounts already used with this app are asked for first; all Google accounts only when
        // there is none.
        val result = requestIdToken(activity, true) ?: requestIdToken(activity, false)
            ?: return PasskeyResult.Unavailable
        val idToken = (result as? PasskeyResult.Credential)?.token ?: return result
        if (register) {
            // Cancellation propagates; any other exception and a false result both end as a failure.
            @Suppress("UNCHECKED_CAST")
            val registered = runCatching {
                withContext(Dispatchers.IO, GoogleRegisterCall(idToken, accountName, this, null) as suspend CoroutineScope.() -> Boolean)
            }.getOrElse {
                if (it is CancellationException) throw it
                return PasskeyResult.Failure(it.message ?: "Registration failed")
            }
            if (!registered) return PasskeyResult.Failure("Could not register Google account")
        }
        return result
    }

    /** One Credential Manager request for a Google ID token; null when no account was found. */
    private suspend fun requestIdToken(activity: Activity, authorizedOnly: Boolean): PasskeyResult? {
        val data = Bundle().apply {
            putString("$KEY_PREFIX.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
            putBoolean("$KEY_PREFIX.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", authorizedOnly)
        }
        val request = GetCredentialRequest(listOf(GetCustomCredentialOption(ID_TOKEN_TYPE, data, data, false)))
        return try {
            val credential = CredentialManager.create(activity).getCredential(activity, request).credential
            // Only the Google ID token credential type yields a token.
            val idToken = (credential as? CustomCredential)?.takeIf { it.type == ID_TOKEN_TYPE }
                ?.data?.getString("$KEY_PREFIX.BUNDLE_KEY_ID_TOKEN")
                ?: return PasskeyResult.Failure("Unexpected credential type")
            // A token whose payload has no email gives an empty id.
            PasskeyResult.Credential(idToken, TokenClaims.readClaim(idToken, "email").orEmpty())
        } catch (e: GetCredentialCancellationException) {
            PasskeyResult.Cancelled
        } catch (e: NoCredentialException) {
            null
        } catch (e: GetCredentialProviderConfigurationException) {
            PasskeyResult.Unavailable
        } catch (e: GetCredentialUnsupportedException) {
            PasskeyResult.Unavailable
        } catch (e: GetCredentialException) {
            PasskeyResult.Failure(e.message ?: "Google sign-in failed")
        }
    }

    companion object {
        const val ID_TOKEN_TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_PREFIX = "com.google.android.libraries.identity.googleid"

        /** The backend's OAuth client id that Google issues the ID token for. */
        @Volatile
        var serverClientId: String = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    }
}
