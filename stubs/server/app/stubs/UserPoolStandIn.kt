// Stand-in for the Cognito user pool, a sign-in service that can't be had here: a small JSON 1.1
// server on 127.0.0.1 that keeps users, answers InitiateAuth (USER_PASSWORD_AUTH,
// REFRESH_TOKEN_AUTH, CUSTOM_AUTH), RespondToAuthChallenge (SOFTWARE_TOKEN_MFA with a TOTP code,
// CUSTOM_CHALLENGE with the user's answer), GetUser, ConfirmSignUp, ForgotPassword and
// ConfirmForgotPassword (the codes they check are the ones it "sends", readable in [codes]),
// and issues JWTs whose claims the app's claim reader reads. Tests start it and point
// CognitoRequests.endpoint at it.
package app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/** Issues tokens that expire [tokenLifetimeSeconds] after they are issued (negative: already expired). */
class UserPoolStandIn(var tokenLifetimeSeconds: Long = 3600) : AutoCloseable {
    class User(val email: String, var password: String, val totpSecret: ByteArray?, var confirmed: Boolean = true, val sub: String = UUID.randomUUID().toString())

    private val users = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, User>()
    private val refreshTokens = ConcurrentHashMap<String, User>()
    private val accessTokens = ConcurrentHashMap<String, User>()

    /** The last confirmation code sent to each user (sign-up or password reset), by email. */
    val codes = ConcurrentHashMap<String, String>()

    /** The answer each user's CUSTOM_CHALLENGE expects, by email. */
    val customAnswers = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String get() = "http://127.0.0.1:${server.address.port}/"

    /** An unconfirmed user is sent a sign-up code and can't sign in until ConfirmSignUp. */
    fun addUser(email: String, password: String, totpSecret: ByteArray? = null, confirmed: Boolean = true) {
        users[email] = User(email, password, totpSecret, confirmed)
        if (!confirmed) sendCode(email)
    }

    /**
     * The code is only stored in [codes] and never delivered or expired, unlike Cognito, which
     * sends it by email or SMS and lets it lapse.
     */
    private fun sendCode(email: String) = "%06d".format(java.util.Random().nextInt(1_000_000)).also { codes[email] = it }

    private fun checkCode(body: JSONObject): User {
        val user = users[body.getString("Username")] ?: throw PoolError("UserNotFoundException", "Username/client id combination not found.")
        if (codes[user.email] != body.getString("ConfirmationCode")) throw PoolError("CodeMismatchException", "Invalid verification code provided, please try again.")
        codes.remove(user.email)
        return user
    }

    init {
        server.createContext("/") { exchange ->
            val operation = exchange.requestHeaders.getFirst("X-Amz-Target").orEmpty().substringAfter('.')
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val (status, reply) = try {
                200 to handle(operation, body)
            } catch (e: PoolError) {
                400 to JSONObject().put("__type", e.type).put("message", e.message)
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/x-amz-json-1.1")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private class PoolError(val type: String, message: String) : Exception(message)

    private fun handle(operation: String, body: JSONObject): JSONObject = when (operation) {
        "InitiateAuth" -> {
            val parameters = body.getJSONObject("AuthParameters")
            when (body.getString("AuthFlow")) {
                "USER_PASSWORD_AUTH" -> {
                    val user = users[parameters.getString("USERNAME")]
                    if (user == null || user.password != parameters.getString("PASSWORD")) {
                        throw PoolError("NotAuthorizedException", "Incorrect username or password.")
                    }
                    if (!user.confirmed) throw PoolError("UserNotConfirmedException", "User is not confirmed.")
                    if (user.totpSecret != null) {
                        val session = UUID.randomUUID().toString()
                        sessions[session] = user
                        JSONObject().put("ChallengeName", "SOFTWARE_TOKEN_MFA").put("Session", session)
                    } else {
                        tokens(user, withRefresh = true)
                    }
                }
                "REFRESH_TOKEN_AUTH" -> tokens(
                    refreshTokens[parameters.getString("REFRESH_TOKEN")]
                        ?: throw PoolError("NotAuthorizedException", "Invalid Refresh Token"),
                    withRefresh = false,
                )
                "CUSTOM_AUTH" -> {
                    // No Lambda triggers run here: any existing user, confirmed or not, gets one
                    // CUSTOM_CHALLENGE checked against [customAnswers], whereas Cognito asks its
                    // auth challenge triggers.
                    val user = users[parameters.getString("USERNAME")] ?: throw PoolError("UserNotFoundException", "User does not exist.")
                    val session = UUID.randomUUID().toString()
                    sessions[session] = user
                    JSONObject().put("ChallengeName", "CUSTOM_CHALLENGE").put("Session", session)
                        .put("ChallengeParameters", JSONObject().put("USERNAME", user.email))
                }
                else -> throw PoolError("InvalidParameterException", "Unsupported AuthFlow")
            }
        }
        "RespondToAuthChallenge" -> {
            // Sessions stay valid here until a right response consumes them, unlike Cognito, which
            // lets a session expire after a few minutes.
            val user = sessions[body.getString("Session")] ?: throw PoolError("NotAuthorizedException", "Invalid session for the user, session is expired.")
            val responses = body.getJSONObject("ChallengeResponses")
            if (body.getString("ChallengeName") == "CUSTOM_CHALLENGE") {
                if (responses.getString("ANSWER") != customAnswers[user.email]) throw PoolError("NotAuthorizedException", "Incorrect username or password.")
            } else {
                val code = responses.getString("SOFTWARE_TOKEN_MFA_CODE")
                // The code of the previous 30 s step is accepted too, for clock drift.
                val now = System.currentTimeMillis()
                if (code != totp(user.totpSecret!!, now) && code != totp(user.totpSecret, now - 30_000)) {
                    throw PoolError("CodeMismatchException", "Invalid code received for user")
                }
            }
            sessions.remove(body.getString("Session"))
            tokens(user, withRefresh = true)
        }
        "GetUser" -> {
            // The access token is found by lookup alone, so it still works after its exp here,
            // unlike Cognito, which rejects an expired access token.
            val user = accessTokens[body.getString("AccessToken")] ?: throw PoolError("NotAuthorizedException", "Invalid Access Token")
            JSONObject().put("Username", user.sub).put("UserAttributes", JSONArray()
                .put(JSONObject().put("Name", "sub").put("Value", user.sub))
                .put(JSONObject().put("Name", "email").put("Value", user.email)))
        }
        "ConfirmSignUp" -> JSONObject().also { checkCode(body).confirmed = true }
        "ForgotPassword" -> {
            val user = users[body.getString("Username")] ?: throw PoolError("UserNotFoundException", "Username/client id combination not found.")
            sendCode(user.email)
            // Destination is the full email here; Cognito masks it.
            JSONObject().put("CodeDeliveryDetails", JSONObject().put("DeliveryMedium", "EMAIL").put("AttributeName", "email").put("Destination", user.email))
        }
        "ConfirmForgotPassword" -> JSONObject().also { checkCode(body).password = body.getString("Password") }
        else -> throw PoolError("UnknownOperationException", operation)
    }

    private fun tokens(user: User, withRefresh: Boolean): JSONObject {
        val now = System.currentTimeMillis() / 1000
        // Id and access tokens share these claims apart from token_use and are signed HS256 with
        // [KEY]; Cognito access tokens carry no email claim, and Cognito signs RS256.
        val claims = JSONObject().put("iss", ISSUER).put("sub", user.sub).put("email", user.email).put("iat", now).put("auth_time", now).put("exp", now + tokenLifetimeSeconds).put("jti", UUID.randomUUID().toString())
        val access = jwt(JSONObject(claims.toString()).put("token_use", "access"))
        accessTokens[access] = user
        val result = JSONObject().put("IdToken", jwt(claims.put("token_use", "id"))).put("AccessToken", access)
            .put("ExpiresIn", tokenLifetimeSeconds).put("TokenType", "Bearer")
        if (withRefresh) {
            val refresh = UUID.randomUUID().toString()
            refreshTokens[refresh] = user
            result.put("RefreshToken", refresh)
        }
        return JSONObject().put("AuthenticationResult", result)
    }

    private fun jwt(claims: JSONObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val unsigned = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(KEY, "HmacSHA256")) }
        return unsigned + "." + encoder.encodeToString(mac.doFinal(unsigned.toByteArray()))
    }

    /** The email of the user a token from this pool belongs to, or null when it is forged or expired. */
    fun userOf(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val unsigned = parts[0] + "." + parts[1]
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(KEY, "HmacSHA256")) }
        if (Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(unsigned.toByteArray())) != parts[2]) return null
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        return claims.getString("email").takeIf { claims.getLong("exp") > System.currentTimeMillis() / 1000 }
    }

    override fun close() = server.stop(0)

    companion object {
        private val KEY = UUID.randomUUID().toString().toByteArray()
        /** The issuer of the id tokens: the pool's URL, which ends in its id. */
        const val ISSUER = "https://cognito-idp.us-east-1.amazonaws.com/us-east-1_StandIn"

        /** The 6-digit RFC 6238 code (HMAC-SHA1, 30 s steps) of [secret] at [timeMillis]. */
        fun totp(secret: ByteArray, timeMillis: Long): String {
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000).array())
            val offset = hash.last().toInt() and 0xf
            val value = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            return "%06d".format(value % 1_000_000)
        }
    }
}
