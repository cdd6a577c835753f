/*
 * A PositionKey naming an order within a domain, sent with track uploads.
 */
package app.storage

data class TrackKey(val domain: String, val orderId: String) : PositionKey {
    override fun toString(): String = "Track(domain=$domain, orderId=$orderId)"
}
