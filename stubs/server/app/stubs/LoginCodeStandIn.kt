// Stand-in for the brand backend's login-code sign-in, which can't be had here: a small JSON
// server on 127.0.0.1 that keeps login codes with their PIN and answers POST /auth/login
// {code, pin} with an AuthenticationResult whose JWTs the app's claim reader reads, or with
// {code, error} as the backend's errors; POST /auth/google-register {googleIdToken, pool} registers
// the token's Google account and answers {success: true}. As the passkey relying party it answers
// POST /auth/passkey/login/options with a fresh challenge and POST /auth/passkey/login/verify
// {challengeId, assertion} with tokens once the assertion's challenge, user and ES256 signature
// check out against a passkey added with [passkeys]. Tests start it and point Brands.DEFAULT's base
// URL at it.
package app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class LoginCodeStandIn : AutoCloseable {
    private class Code(val pin: String, val email: String, val sub: String = UUID.randomUUID().toString())

    private val codes = ConcurrentHashMap<String, Code>()

    /** Google accounts registered through /auth/google-register: email to pool. */
    val googleAccounts = ConcurrentHashMap<String, String>()
    /** A passkey the relying party knows: its public key and the user it signs in. */
    class Passkey(val publicKey: PublicKey, val email: String, val sub: String)

    /** Registered passkeys by credential id. */
    val passkeys = ConcurrentHashMap<String, Passkey>()
    private val challenges = ConcurrentHashMap<String, String>()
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
                else -> 200 to tokens(code.email, code.sub)
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/auth/passkey/login/options") { exchange ->
            val challengeId = UUID.randomUUID().toString()
            val challenge = base64url(ByteArray(32).also(SecureRandom()::nextBytes))
            challenges[challengeId] = challenge
            val publicKey = JSONObject().put("challenge", challenge).put("rpId", "127.0.0.1")
                .put("timeout", 60000).put("userVerification", "preferred").put("allowCredentials", org.json.JSONArray())
            val bytes = JSONObject().put("challengeId", challengeId).put("publicKey", publicKey).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/auth/passkey/login/verify") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val challenge = challenges.remove(body.optString("challengeId"))
            val assertion = body.optJSONObject("assertion") ?: JSONObject()
            val passkey = passkeys[assertion.optString("id")]
            val (status, reply) = if (challenge == null) {
                400 to error("challenge_expired", "Unknown challenge")
            } else if (passkey == null || !verifies(assertion, challenge, passkey)) {
                401 to error("passkey_rejected", "Assertion rejected")
            } else {
                200 to tokens(passkey.email, passkey.sub)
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

    // Passkey management: for the holder of an unexpired user pool id token,
    // POST /auth/passkey/register/options and /register/verify (the new credential's client data
    // names the challenge, and its ES256 public key is kept, so the passkey then signs in through
    // login/verify), GET /auth/passkey/list, PATCH /auth/passkey/{id} {name} and DELETE
    // /auth/passkey/{id}, which refuses the account's last passkey without ?force=1 while
    // [passwordless] is set.
    /** Names and creation times (seconds) of the passkeys registered here, by credential id. */
    val passkeyNames = ConcurrentHashMap<String, String>()
    val passkeyCreated = ConcurrentHashMap<String, Long>()
    /** Relying party hosts of passkeys made on another host, by credential id (else this server's). */
    val passkeyHosts = ConcurrentHashMap<String, String>()
    private val passkeyDevices = ConcurrentHashMap<String, String>()
    private val registrations = ConcurrentHashMap<String, Pair<String, String>>()

    /** The account has no password, so its last passkey is deleted only when forced. */
    @Volatile
    var passwordless = false

    init {
        server.createContext("/auth/passkey/register/options") { exchange ->
            managed(exchange) { user ->
                val challengeId = UUID.randomUUID().toString()
                val challenge = base64url(ByteArray(32).also(SecureRandom()::nextBytes))
                registrations[challengeId] = challenge to user.getString("sub")
                val publicKey = JSONObject().put("challenge", challenge)
                    .put("rp", JSONObject().put("id", server.address.hostString).put("name", "Lanmevia"))
                    .put("user", JSONObject().put("id", base64url(user.getString("sub").toByteArray()))
                        .put("name", user.optString("email")).put("displayName", user.optString("email")))
                    .put("pubKeyCredParams", org.json.JSONArray().put(JSONObject().put("type", "public-key").put("alg", -7)))
                    .put("timeout", 60000).put("attestation", "none")
                200 to JSONObject().put("challengeId", challengeId).put("publicKey", publicKey)
            }
        }
        server.createContext("/auth/passkey/register/verify") { exchange ->
            managed(exchange) { user ->
                val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                val pending = registrations.remove(body.optString("challengeId"))
                val credential = body.optJSONObject("credential") ?: JSONObject()
                val key = if (pending?.second == user.getString("sub")) created(credential, pending.first) else null
                if (pending == null) {
                    400 to error("challenge_expired", "Unknown challenge")
                } else if (key == null) {
                    400 to error("passkey_rejected", "Attestation rejected")
                } else {
                    val id = credential.getString("id")
                    passkeys[id] = Passkey(key, user.optString("email"), user.getString("sub"))
                    passkeyNames[id] = body.optString("name").trim().ifEmpty { "Passkey" }
                    passkeyCreated[id] = System.currentTimeMillis() / 1000
                    passkeyDevices[id] = exchange.requestHeaders.getFirst("User-Agent").orEmpty()
                    200 to JSONObject().put("passkey", passkeyJson(id))
                }
            }
        }
        server.createContext("/auth/passkey/list") { exchange ->
            managed(exchange) { user ->
                val list = org.json.JSONArray()
                owned(user).forEach { list.put(passkeyJson(it)) }
                200 to JSONObject().put("passkeys", list).put("passwordless", passwordless)
            }
        }
        server.createContext("/auth/passkey/") { exchange ->
            managed(exchange) { user ->
                val id = exchange.requestURI.path.removePrefix("/auth/passkey/")
                val name = if (exchange.requestMethod == "PATCH") {
                    JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).optString("name").trim()
                } else ""
                val forced = exchange.requestURI.query.orEmpty().split('&').contains("force=1")
                when {
                    id !in owned(user) -> 404 to error("not_found", "No such passkey")
                    exchange.requestMethod == "PATCH" && name.length !in 1..64 -> 400 to error("invalid_name", "Name of 1 to 64 characters")
                    exchange.requestMethod == "PATCH" -> 200 to JSONObject().put("name", name.also { passkeyNames[id] = it })
                    exchange.requestMethod != "DELETE" -> 405 to error("method_not_allowed", exchange.requestMethod)
                    passwordless && !forced && owned(user).size == 1 -> 409 to error("last_passkey", "Last passkey of a passwordless account")
                    else -> {
                        passkeys.remove(id)
                        200 to JSONObject().put("remaining", owned(user).size)
                    }
                }
            }
        }
    }

    // Answers a management request for the bearer's user, or 401 without a live id token.
    private fun managed(exchange: com.sun.net.httpserver.HttpExchange, handle: (JSONObject) -> Pair<Int, JSONObject>) {
        val user = claims(exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer "))
            ?.takeIf { it.optString("sub").isNotEmpty() && it.optLong("exp") > System.currentTimeMillis() / 1000 }
        val (status, reply) = if (user == null) 401 to error("unauthorized", "No session") else handle(user)
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun owned(user: JSONObject) = passkeys.filterValues { it.sub == user.getString("sub") }.keys

    private fun passkeyJson(id: String) = JSONObject().put("id", id).put("name", passkeyNames[id] ?: "Passkey").put("rpId", passkeyHosts[id] ?: server.address.hostString)
        .put("createdAt", passkeyCreated[id]).put("createdFrom", passkeyDevices[id])

    // WebAuthn registration: client data of type webauthn.create for this challenge, and an ES256
    // (alg -7) public key given as its SubjectPublicKeyInfo; null when either fails.
    private fun created(credential: JSONObject, challenge: String): PublicKey? = runCatching {
        val response = credential.getJSONObject("response")
        val decoder = Base64.getUrlDecoder()
        val clientData = JSONObject(decoder.decode(response.getString("clientDataJSON")).toString(Charsets.UTF_8))
        check(clientData.getString("type") == "webauthn.create" && clientData.getString("challenge") == challenge)
        check(response.getInt("publicKeyAlgorithm") == -7)
        java.security.KeyFactory.getInstance("EC").generatePublic(java.security.spec.X509EncodedKeySpec(decoder.decode(response.getString("publicKey"))))
    }.getOrNull()

    private fun error(code: String, message: String) = JSONObject().put("code", code).put("error", message)

    // WebAuthn: the client data names this challenge, the user handle is the passkey's user, and the
    // signature over authenticatorData + SHA-256(clientDataJSON) is the passkey's.
    private fun verifies(assertion: JSONObject, challenge: String, passkey: Passkey): Boolean = runCatching {
        val response = assertion.getJSONObject("response")
        val decoder = Base64.getUrlDecoder()
        val clientData = decoder.decode(response.getString("clientDataJSON"))
        val parsed = JSONObject(clientData.toString(Charsets.UTF_8))
        val signed = decoder.decode(response.getString("authenticatorData")) +
            MessageDigest.getInstance("SHA-256").digest(clientData)
        parsed.getString("type") == "webauthn.get" && parsed.getString("challenge") == challenge &&
            decoder.decode(response.getString("userHandle")).toString(Charsets.UTF_8) == passkey.sub &&
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(passkey.publicKey)
                update(signed)
                verify(decoder.decode(response.getString("signature")))
            }
    }.getOrDefault(false)

    private fun base64url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun tokens(email: String, sub: String): JSONObject {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("sub", sub).put("email", email).put("iat", now).put("exp", now + 3600)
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
