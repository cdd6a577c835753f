// Stand-in for Amazon S3, which can't be had here: a small path-style server on 127.0.0.1 that
// keeps objects (bytes, content type, tags from x-amz-tagging, x-amz-meta-* metadata) under bucket
// and key and answers GET, PUT and DELETE. It checks each request's SigV4 signature against the
// keys it has issued (through [issue], which the identity and broker stand-ins call), their expiry
// (ExpiredToken) and the request time against its own clock (RequestTimeTooSkewed, with
// ServerTime). A test can queue S3 errors to answer next ([failures]), move the clock
// ([clockOffsetMillis]) or refuse writes tagged writer-actor ([denyWriterActor]). Tests point
// S3Client.endpoint at it.
package app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class S3StandIn : AutoCloseable {
    class Object(val bytes: ByteArray, val contentType: String?, val tags: Map<String, String>, val metadata: Map<String, String>)
    class Key(val secret: String, val sessionToken: String, @Volatile var expiresAtMillis: Long)

    /** Objects by "bucket/key". */
    val objects = ConcurrentHashMap<String, Object>()
    /** Issued keys by access key id. */
    val keys = ConcurrentHashMap<String, Key>()
    /** Errors answered to the next requests, in order: HTTP status and S3 error code. */
    val failures = ConcurrentLinkedQueue<Pair<Int, String>>()
    @Volatile var clockOffsetMillis = 0L
    @Volatile var denyWriterActor = false
    /** Requests that reached the server, in order: "METHOD bucket/key status". */
    val log = ConcurrentLinkedQueue<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val endpoint: String get() = "http://127.0.0.1:${server.address.port}"

    /** A new key valid for [lifetimeSeconds]: access key id, secret, session token, expiry in epoch ms. */
    fun issue(lifetimeSeconds: Long): List<String> {
        val id = "ASIA" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase()
        val key = Key(UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() + lifetimeSeconds * 1000)
        keys[id] = key
        return listOf(id, key.secret, key.sessionToken, key.expiresAtMillis.toString())
    }

    init {
        server.createContext("/") { exchange ->
            val segments = exchange.requestURI.rawPath.removePrefix("/").split("/").map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val name = segments.first() + "/" + segments.drop(1).joinToString("/")
            val body = exchange.requestBody.readBytes()
            val (status, reply) = try {
                check(exchange, body)
                failures.poll()?.let { throw S3Error(it.first, it.second) }
                handle(exchange, name, body)
            } catch (e: S3Error) {
                e.status to ("<Error><Code>${e.code}</Code>${e.extra}</Error>").toByteArray()
            }
            log.add("${exchange.requestMethod} $name $status")
            if (status == 204) exchange.sendResponseHeaders(204, -1) else {
                exchange.sendResponseHeaders(status, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            exchange.close()
        }
        server.start()
    }

    private class S3Error(val status: Int, val code: String, val extra: String = "") : Exception(code)

    private fun handle(exchange: HttpExchange, name: String, body: ByteArray): Pair<Int, ByteArray> = when (exchange.requestMethod) {
        "GET" -> {
            val stored = objects[name] ?: throw S3Error(404, "NoSuchKey")
            stored.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
            200 to stored.bytes
        }
        "PUT" -> {
            val tags = exchange.requestHeaders.getFirst("x-amz-tagging").orEmpty().split("&").filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            if (denyWriterActor && "writer-actor" in tags) throw S3Error(403, "AccessDenied")
            val metadata = exchange.requestHeaders.entries.filter { it.key.lowercase().startsWith("x-amz-meta-") }
                .associate { it.key.lowercase().removePrefix("x-amz-meta-") to it.value.first() }
            objects[name] = Object(body, exchange.requestHeaders.getFirst("Content-Type"), tags, metadata)
            200 to ByteArray(0)
        }
        "DELETE" -> {
            objects.remove(name)
            204 to ByteArray(0)
        }
        else -> throw S3Error(405, "MethodNotAllowed")
    }

    // SigV4: the key is known and current, the time is within 15 minutes, the payload hash is the
    // body's, and the signature is the one this server computes over the same canonical request.
    private fun check(exchange: HttpExchange, body: ByteArray) {
        val headers = exchange.requestHeaders
        val auth = headers.getFirst("Authorization") ?: throw S3Error(403, "AccessDenied")
        val fields = auth.removePrefix("AWS4-HMAC-SHA256 ").split(", ").associate { it.substringBefore('=') to it.substringAfter('=') }
        val scope = fields["Credential"].orEmpty().split("/")
        val key = keys[scope[0]] ?: throw S3Error(403, "InvalidAccessKeyId")
        val now = System.currentTimeMillis() + clockOffsetMillis
        if (key.expiresAtMillis <= now) throw S3Error(400, "ExpiredToken")
        if (headers.getFirst("x-amz-security-token") != key.sessionToken) throw S3Error(403, "InvalidToken")
        val amzDate = headers.getFirst("x-amz-date").orEmpty()
        val signedAt = format("yyyyMMdd'T'HHmmss'Z'").parse(amzDate).time
        if (Math.abs(signedAt - now) > 15 * 60_000) {
            throw S3Error(403, "RequestTimeTooSkewed", "<ServerTime>${format("yyyy-MM-dd'T'HH:mm:ss'Z'").format(Date(now))}</ServerTime>")
        }
        val payloadHash = headers.getFirst("x-amz-content-sha256").orEmpty()
        if (payloadHash != hex(MessageDigest.getInstance("SHA-256").digest(body))) throw S3Error(400, "XAmzContentSHA256Mismatch")
        val signedHeaders = fields["SignedHeaders"].orEmpty().split(";")
        val canonical = listOf(
            exchange.requestMethod,
            exchange.requestURI.rawPath,
            exchange.requestURI.rawQuery.orEmpty(),
            signedHeaders.joinToString("") { "$it:${headers[it].orEmpty().joinToString(",") { v -> v.trim() }}\n" },
            signedHeaders.joinToString(";"),
            payloadHash,
        ).joinToString("\n")
        val stringToSign = "AWS4-HMAC-SHA256\n$amzDate\n${scope.drop(1).joinToString("/")}\n" +
            hex(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()))
        var signingKey = "AWS4${key.secret}".toByteArray()
        for (part in scope.drop(1)) signingKey = hmac(signingKey, part)
        if (hex(hmac(signingKey, stringToSign)) != fields["Signature"]) throw S3Error(403, "SignatureDoesNotMatch")
    }

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private fun hmac(key: ByteArray, data: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data.toByteArray()) }
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    override fun close() = server.stop(0)
}
