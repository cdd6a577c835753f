// Stand-in for the account providers behind Credential Manager (Google ID tokens and a passkey
// authenticator), which Robolectric lacks: its
// framework credential service answers nothing. Without that service androidx.credentials falls
// back to a provider class named in the package's service meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY". Tests call install(context) before the first
// Credential Manager request, which turns the framework service off and adds that service entry to
// Robolectric's package manager, and set [account]; get requests for a Google ID token are then
// answered with an unsigned ID token JWT for it. With [passkey] set, passkey get requests are
// answered with a WebAuthn assertion for the request's challenge, signed with the passkey's key.
// Passkey create requests make a new ES256 passkey for the request's user, which becomes [passkey],
// and are answered with its registration response (client data, authenticator data, public key).
package app.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class GoogleIdStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    class Account(val email: String, val sub: String = UUID.randomUUID().toString())

    /** A passkey on this device: its credential id, user and key pair. */
    class Passkey(val id: String, val sub: String) {
        val keyPair: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

        fun assertion(options: JSONObject): String {
            val rpId = options.getString("rpId")
            val clientData = JSONObject().put("type", "webauthn.get").put("challenge", options.getString("challenge"))
                .put("origin", "https://$rpId").toString().toByteArray()
            // rpIdHash, flags (user present and verified), a zero sign counter.
            val authData = MessageDigest.getInstance("SHA-256").digest(rpId.toByteArray()) + byteArrayOf(0x05, 0, 0, 0, 0)
            val signature = Signature.getInstance("SHA256withECDSA").run {
                initSign(keyPair.private)
                update(authData + MessageDigest.getInstance("SHA-256").digest(clientData))
                sign()
            }
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val response = JSONObject().put("clientDataJSON", encoder.encodeToString(clientData))
                .put("authenticatorData", encoder.encodeToString(authData)).put("signature", encoder.encodeToString(signature))
                .put("userHandle", encoder.encodeToString(sub.toByteArray()))
            return JSONObject().put("id", id).put("rawId", id).put("type", "public-key").put("response", response).toString()
        }

        /** The WebAuthn registration response for create options: client data, authenticator data and the ES256 public key. */
        fun registration(options: JSONObject): String {
            val rpId = options.getJSONObject("rp").getString("id")
            val clientData = JSONObject().put("type", "webauthn.create").put("challenge", options.getString("challenge"))
                .put("origin", "https://$rpId").toString().toByteArray()
            // rpIdHash, flags (user present and verified, attested credential data), a zero sign counter.
            val authData = MessageDigest.getInstance("SHA-256").digest(rpId.toByteArray()) + byteArrayOf(0x45, 0, 0, 0, 0)
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val response = JSONObject().put("clientDataJSON", encoder.encodeToString(clientData))
                .put("authenticatorData", encoder.encodeToString(authData))
                .put("publicKey", encoder.encodeToString(keyPair.public.encoded)).put("publicKeyAlgorithm", -7)
                .put("transports", org.json.JSONArray().put("internal"))
            return JSONObject().put("id", id).put("rawId", id).put("type", "public-key").put("response", response).toString()
        }
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = account
        val passkey = passkey
        val passkeyOption = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>().firstOrNull()
        executor.execute {
            if (passkeyOption != null) {
                if (passkey == null) callback.onError(NoCredentialException())
                else callback.onResult(GetCredentialResponse(PublicKeyCredential(passkey.assertion(JSONObject(passkeyOption.requestJson)))))
            } else if (account == null || request.credentialOptions.none { it.type == ID_TOKEN_TYPE }) {
                callback.onError(NoCredentialException())
            } else {
                val data = Bundle().apply { putString("$KEY_PREFIX.BUNDLE_KEY_ID_TOKEN", idToken(account)) }
                callback.onResult(GetCredentialResponse(CustomCredential(ID_TOKEN_TYPE, data)))
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        val passkeyRequest = request as? CreatePublicKeyCredentialRequest
        executor.execute {
            if (passkeyRequest == null) {
                callback.onError(CreateCredentialUnsupportedException())
            } else {
                // A new passkey for the request's user becomes the device's passkey.
                val options = JSONObject(passkeyRequest.requestJson)
                val created = Passkey(
                    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(16).also(java.security.SecureRandom()::nextBytes)),
                    Base64.getUrlDecoder().decode(options.getJSONObject("user").getString("id")).toString(Charsets.UTF_8),
                )
                passkey = created
                callback.onResult(CreatePublicKeyCredentialResponse(created.registration(options)))
            }
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    // Unsigned: the app reads the claims and does not check the signature.
    private fun idToken(account: Account): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("sub", account.sub)
            .put("email", account.email).put("iat", now).put("exp", now + 3600)
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray()) + "."
    }

    companion object {
        const val ID_TOKEN_TYPE = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_PREFIX = "com.google.android.libraries.identity.googleid"

        /** The Google account the provider signs in with; null answers every request with no credential. */
        @Volatile
        var account: Account? = null

        /** The device's passkey; null answers passkey requests with no credential. */
        @Volatile
        var passkey: Passkey? = null

        /**
         * Names this provider in a service entry of the app's package, where androidx.credentials
         * looks when there is no framework credential service (the context caches the service once
         * asked for, so this comes before the first request).
         */
        fun install(context: Context) {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val service = ServiceInfo().apply {
                packageName = context.packageName
                name = GoogleIdStandIn::class.java.name
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
            }
            shadowOf(context.packageManager).addOrUpdateService(service)
        }
    }
}
