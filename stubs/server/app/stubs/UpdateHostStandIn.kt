// Stand-in for the update host, which can't be had here: a small HTTP server on 127.0.0.1 that
// publishes an apk with the update manifest listing it ({"apps": {package: {file, versionCode,
// versionName, sizeBytes, sha256}}}, the apk's hash worked out here unless a test gives one) and
// answers GET /<name> with the published bytes, 404 for anything else. Tests point
// SelfUpdater.manifestUrl at manifestUrl.
package app.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class UpdateHostStandIn : AutoCloseable {
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val manifestUrl: String get() = "http://127.0.0.1:${server.address.port}/manifest.json"

    fun publish(
        packageName: String, file: String, apk: ByteArray, versionCode: Long, versionName: String,
        sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) },
    ) {
        files[file] = apk
        val row = JSONObject().put("file", file).put("versionCode", versionCode).put("versionName", versionName)
            .put("sizeBytes", apk.size).put("sha256", sha256)
        files["manifest.json"] = JSONObject().put("apps", JSONObject().put(packageName, row)).toString().toByteArray()
    }

    init {
        server.createContext("/") { exchange ->
            val bytes = files[exchange.requestURI.path.removePrefix("/")]
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let(out::write) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
