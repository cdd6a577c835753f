package app.auth

import android.app.Activity
import android.content.Context
import app.api.ApiClient
import app.api.AuthResponses
import app.api.AuthException as ApiAuthException
import app.auth2.AuthChallenge
import app.auth2.AuthException
import app.auth2.CognitoRequests
import app.auth2.CognitoResponses
import app.auth2.RequestBodyWriter
import app.auth2.TokenClaims
import app.brand.AuthProvider
import app.brand.Brands
import app.crm.viewmodel.ClientRouteArgs
import app.passkey.PasskeyAssertionCodec
import app.passkey.PasskeyClient
import app.passkey.PasskeyClient2
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Password, challenge and login-code sign-in; a finished sign-in is saved in [authRepository]. */
class SignInRepository(private val authRepository: AuthRepository, context: Context) {
    private val cognito = CognitoRequests()

    /** USER_PASSWORD_AUTH against the user pool. */
    suspend fun signIn(login: String, password: String): SignInResult = try {
        val response = cognito.call("InitiateAuth", buildJsonObject {
            put("AuthFlow", "USER_PASSWORD_AUTH")
            put("ClientId", clientId)
            putJsonObject("AuthParameters", RequestBodyWriter(login, 1, password))
        })
        val challenge = response["ChallengeName"]?.jsonPrimitive?.content
        if (challenge != null) {
            SignInChallenge(Breadcrumb(challenge, response["Session"]!!.jsonPrimitive.content, login))
        } else {
            SignInSuccess(completeSignIn(CognitoResponses.tokens(response, clientId), AuthProvider.AWS, Brands.DEFAULT.brandKey))
        }
    } catch (e: AuthException) {
        SignInFailure(ApiAuthException(e.errorType, e.message.orEmpty()), e)
    }

    /** Answers the software-token MFA challenge held in [held] with [otp]. */
    suspend fun submitOtp(held: Breadcrumb, otp: String): ClientRouteArgs = try {
        val response = cognito.call("RespondToAuthChallenge", buildJsonObject {
            put("ChallengeName", held.challengeName)
            put("ClientId", clientId)
            put("Session", held.session)
            putJsonObject("ChallengeResponses", RequestBodyWriter(held.username, 3, otp))
        })
        // Another challenge instead of tokens cannot be answered here.
        if (response["AuthenticationResult"] == null) {
            ClientRouteArgs.Cancel
        } else {
            ClientRouteArgs.Continue(completeSignIn(CognitoResponses.tokens(response, clientId), AuthProvider.AWS, Brands.DEFAULT.brandKey))
        }
    } catch (e: Exception) {
        ClientRouteArgs.Delete(e)
    }

    /** Signs in with a login code and its PIN at the brand backend serving [domain]. */
    suspend fun login(identifier: String, otp: String, domain: String?): LoginResult {
        // A link's host names no brand of its own here: one that no brand serves signs in with the default.
        val brand = domain?.let(Brands::byHost) ?: Brands.DEFAULT
        return try {
            val body = buildJsonObject { put("code", identifier); put("pin", otp) }
            val tokens = AuthResponses.parseAuthResult(ApiClient(brand).postRequestAsync("/auth/login", body.toString()), brand)
            val session = completeSignIn(tokens, brand.provider, brand.brandKey)
            LoginSuccess(session.idToken, session.email)
        } catch (e: ApiAuthException) {
            LoginError(e.message ?: e.code)
        }
    }

    /**
     * Passkey sign-in: the brand's relying party offers a challenge, Credential Manager answers it
     * with a passkey of this device, and login/verify turns the assertion into tokens.
     */
    suspend fun discoverPasskey(activity: Activity): QrSession {
        val brand = Brands.DEFAULT
        val client = PasskeyClient(brand)
        val options = client.loginOptions()
        val assertion = PasskeyAssertionCodec.parseAssertion(PasskeyClient2(activity).getPasskey(options.publicKeyJson))
        // The userHandle must name a user before the assertion is sent.
        PasskeyAssertionCodec.extractUserHandle(assertion)
        return completeSignIn(client.loginVerify(options.challengeId, assertion), brand.provider, brand.brandKey)
    }

    /** Saves [tokens] as the signed-in session; email and sub come from the id token. */
    suspend fun completeSignIn(tokens: AuthChallenge, provider: AuthProvider, brandKey: String): QrSession {
        val session = QrSession(
            idToken = tokens.idToken,
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            userPoolId = tokens.userPoolId,
            clientId = tokens.clientId,
            email = TokenClaims.readClaim(tokens.idToken, "email").orEmpty(),
            sub = TokenClaims.readClaim(tokens.idToken, "sub").orEmpty(),
        )
        authRepository.saveSession(session, provider, brandKey)
        return session
    }

    companion object {
        /** The user-pool app client that password sign-in uses. */
        @Volatile
        var clientId: String = "YOUR_COGNITO_CLIENT_ID"
    }
}
