// Stand-in for Amazon Cognito Identity, which can't be had here: a JSON 1.1 server on 127.0.0.1 for
// one identity pool. GetId gives each user-pool subject (from the login's id token, whose issuer
// must be the login's provider) its own identity id; GetCredentialsForIdentity issues that identity
// storage keys through the S3 stand-in, valid for [lifetimeSeconds]. Tests point
// CognitoRequests.identityEndpoint and CredentialsIdentity.identityPoolId at it.
package app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class IdentityStandIn(private val s3: S3StandIn, var lifetimeSeconds: Long = 3600) : AutoCloseable {
    val poolId = "us-east-1:" + UUID.randomUUID()
    /** Identity ids by user-pool subject. */
    val identities = ConcurrentHashMap<String, String>()
    /** GetCredentialsForIdentity calls answered. */
    val issued = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val operation = exchange.requestHeaders.getFirst("X-Amz-Target").orEmpty().substringAfter('.')
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val (status, reply) = try {
                val sub = subject(body.getJSONObject("Logins"))
                200 to when (operation) {
                    "GetId" -> {
                        if (body.getString("IdentityPoolId") != poolId) throw IdentityError("ResourceNotFoundException", "IdentityPool not found")
                        JSONObject().put("IdentityId", identities.getOrPut(sub) { "us-east-1:" + UUID.randomUUID() })
                    }
                    "GetCredentialsForIdentity" -> {
                        val id = body.getString("IdentityId")
                        if (identities[sub] != id) throw IdentityError("NotAuthorizedException", "Logins don't match the identity")
                        val (key, secret, token, expires) = s3.issue(lifetimeSeconds)
                        issued.incrementAndGet()
                        JSONObject().put("IdentityId", id).put("Credentials", JSONObject().put("AccessKeyId", key)
                            .put("SecretKey", secret).put("SessionToken", token).put("Expiration", expires.toLong() / 1000.0))
                    }
                    else -> throw IdentityError("UnknownOperationException", operation)
                }
            } catch (e: IdentityError) {
                400 to JSONObject().put("__type", e.type).put("message", e.message)
            }
            val bytes = reply.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/x-amz-json-1.1")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private class IdentityError(val type: String, message: String) : Exception(message)

    // One login: the provider "cognito-idp.<region>.amazonaws.com/<pool>" and an unexpired id token it issued.
    private fun subject(logins: JSONObject): String {
        val provider = logins.keys().asSequence().singleOrNull() ?: throw IdentityError("NotAuthorizedException", "No login")
        val claims = runCatching {
            JSONObject(Base64.getUrlDecoder().decode(logins.getString(provider).split('.')[1]).toString(Charsets.UTF_8))
        }.getOrNull() ?: throw IdentityError("NotAuthorizedException", "Invalid login token")
        if (claims.optString("iss") != "https://$provider" || claims.optLong("exp") * 1000 <= System.currentTimeMillis()) {
            throw IdentityError("NotAuthorizedException", "Invalid login token")
        }
        return claims.getString("sub")
    }

    override fun close() = server.stop(0)
}
