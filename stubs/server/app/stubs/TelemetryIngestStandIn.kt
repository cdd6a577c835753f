// Stand-in for the telemetry ingest, which can't be had here: a small HTTPS server on 127.0.0.1
// (the app's HttpClient sends to https only; the JDK's keytool makes its certificate at start,
// and this JVM's default HTTPS socket factory trusts it). Under <endpoint> = .../telemetry/errors
// it keeps the v1 batches POSTed to <endpoint>, answers v2 batches POSTed to <endpoint>/v2 with a
// receipt (event ids it has not seen are accepted, seen ones are duplicates, events without
// eventId, occurredAt or kind are rejected as schema) and issues the policy at
// <endpoint>/policy?app= from [flags] (404 while none is set). [answer] makes it answer a status
// and Retry-After instead, as the ingest does when it turns an app off (410) or throttles (429);
// with [v2Served] false it is an ingest without the v2 route (404). Bug-report attachments PUT to
// <endpoint>/bugreports/<id>/<kind>?uk= are kept in [attachments] when a v1 bug event with that id
// and upload key has arrived (409 while it has not, 403 for another key). Tests point the app's
// debug endpoint at [endpoint].
package app.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class TelemetryIngestStandIn : AutoCloseable {
    val v1Batches = CopyOnWriteArrayList<JSONObject>()
    val v2Batches = CopyOnWriteArrayList<JSONObject>()

    /** Policy flags, e.g. "telemetryV2.android" to "enforce"; null: no policy. */
    @Volatile var flags: Map<String, String>? = null

    /** Status and Retry-After seconds to answer every batch with; null: take it. */
    @Volatile var answer: Pair<Int, Long?>? = null

    @Volatile var v2Served = true

    /** Decoded attachments by "<report id>/<kind>". */
    val attachments = ConcurrentHashMap<String, ByteArray>()

    private val seenIds = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String get() = "https://127.0.0.1:${server.address.port}/telemetry/errors"

    init {
        val store = File(Files.createTempDirectory("ingest").toFile(), "ingest.p12")
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "ingest",
            "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", store.path, "-storepass", PASS, "-keypass", PASS,
        ).redirectErrorStream(true).start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASS.toCharArray()) } }
        // The JDK's TLS, whole: it sets up its EC groups once, from the first provider, which must
        // not be the Conscrypt that Robolectric puts first.
        val conscrypt = Security.getProvider("Conscrypt")?.also { Security.removeProvider(it.name) }
        try {
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASS.toCharArray()) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
            val serverTls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
            serverTls.createSSLEngine()
            server.httpsConfigurator = HttpsConfigurator(serverTls)
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory)
        } finally {
            conscrypt?.let { Security.insertProviderAt(it, 1) }
        }

        server.createContext("/telemetry/errors") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/telemetry/errors")
            val forced = answer
            val (status, reply) = when {
                path == "/policy" -> flags?.let { 200 to policy(it) } ?: (404 to null)
                path.startsWith("/bugreports/") -> {
                    val uk = exchange.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("uk=") }?.substring(3)
                    when (bugUploadKey(path.split('/')[2])) {
                        null -> 409 to null
                        uk -> {
                            attachments[path.removePrefix("/bugreports/")] = Base64.getDecoder().decode(exchange.requestBody.readBytes())
                            201 to null
                        }
                        else -> 403 to null
                    }
                }
                forced != null -> {
                    forced.second?.let { exchange.responseHeaders.add("Retry-After", it.toString()) }
                    forced.first to null
                }
                path == "/v2" && !v2Served -> 404 to null
                path == "/v2" -> 200 to receipt(JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
                else -> {
                    v1Batches.add(JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
                    202 to null
                }
            }
            val bytes = reply?.toString()?.toByteArray() ?: ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun policy(flags: Map<String, String>): JSONObject {
        val now = System.currentTimeMillis()
        return JSONObject().put("v", 1).put("issuedAt", utc(now)).put("expiresAt", utc(now + 3_600_000L))
            .put("flags", JSONObject(flags))
    }

    private fun receipt(batch: JSONObject): JSONObject {
        v2Batches.add(batch)
        val accepted = JSONArray()
        val duplicates = JSONArray()
        val rejected = JSONArray()
        val events = batch.optJSONArray("events") ?: JSONArray()
        for (i in 0 until events.length()) {
            val event = events.getJSONObject(i)
            val id = event.optString("eventId")
            when {
                id.isEmpty() || !event.has("occurredAt") || !event.has("kind") ->
                    rejected.put(JSONObject().put("id", id).put("code", "schema").put("retryable", false))
                seenIds.add(id) -> accepted.put(id)
                else -> duplicates.put(id)
            }
        }
        return JSONObject().put("v", 2).put("batchId", batch.optString("batchId"))
            .put("acceptedIds", accepted).put("duplicateIds", duplicates).put("rejected", rejected)
    }

    private fun bugUploadKey(id: String): String? =
        v1Batches.flatMap { b -> b.getJSONArray("events").let { a -> (0 until a.length()).map(a::getJSONObject) } }
            .mapNotNull { it.optJSONObject("bug") }.firstOrNull { it.optString("id") == id }?.optString("uk")

    private fun utc(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

    override fun close() = server.stop(0)

    private companion object {
        const val PASS = "stand-in"
    }
}
