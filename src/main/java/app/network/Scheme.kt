/*
 * Names a URL scheme and its default port. BY_NAME maps the exact lowercase name, so "wss" gives
 * port 443 and an unknown name gives null.
 */
package app.network

internal data class Scheme(val protocolName: String, val defaultPort: Int) {
    companion object {
        val HTTPS = Scheme("https", 443)
        val HTTP = Scheme("http", 80)

        val BY_NAME: Map<String, Scheme> =
            listOf(HTTP, HTTPS, Scheme("ws", 80), Scheme("wss", 443)).associateBy { it.protocolName }
    }
}
