// Stand-in for the brand backend's login-code sign-in, which can't be had here: a small JSON
// server on 127.0.0.1 that keeps login codes with their PIN and answers POST /auth/login
// {code, pin} with an AuthenticationResult whose JWTs the app's claim reader reads, or with
// {code, error} as the backend's errors; POST /auth/google-register {googleIdToken, pool} registers
// the token's Google account and answers {success: true}. Tests start it and point Brands.DEFAULT's
// base URL at it.
package app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class LoginCodeStandIn : AutoCloseable {
    private class Code(val pin: String, val email: String, val sub: String = UUID.randomUUID().toString())

    private val codes = ConcurrentHashMap<String, Code>()

    /** Google accounts registered through /auth/google-register: email to pool. */
    val googleAccounts = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    fun addCode(code: String, pin: String, email: String) {
        codes[code] = Code(pin, email)
    }

    init {
        server.createContext("/auth/login") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val code = codes[body.optString("code")]
            val pin = body.optString("pin")
            val (status, reply) = when {
                code == null -> 404 to error("login_code_inactive", "Code not found")
                pin.isEmpty() -> 401 to error("pin_required", "PIN required")
                pin != code.pin -> 401 to error("invalid_pin", "Invalid PIN")
                else -> 200 to tokens(code)
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/auth/google-register") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val email = claims(body.optString("googleIdToken"))?.optString("email").orEmpty()
            val (status, reply) = if (email.isEmpty()) {
                401 to error("invalid_token", "Invalid Google ID token").put("success", false)
            } else {
                googleAccounts[email] = body.optString("pool")
                200 to JSONObject().put("success", true)
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun error(code: String, message: String) = JSONObject().put("code", code).put("error", message)

    private fun tokens(code: Code): JSONObject {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("sub", code.sub).put("email", code.email).put("iat", now).put("exp", now + 3600)
        val result = JSONObject().put("IdToken", jwt(JSONObject(claims.toString()).put("token_use", "id")))
            .put("AccessToken", jwt(claims.put("token_use", "access"))).put("RefreshToken", UUID.randomUUID().toString())
        return JSONObject().put("AuthenticationResult", result)
    }

    // Unsigned: the app reads the claims and does not check the signature.
    private fun jwt(claims: JSONObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray()) + "."
    }

    // The payload of a JWT, or null when the token is not one.
    private fun claims(token: String): JSONObject? = runCatching {
        JSONObject(Base64.getUrlDecoder().decode(token.split('.')[1]).toString(Charsets.UTF_8))
    }.getOrNull()

    override fun close() = server.stop(0)
}
