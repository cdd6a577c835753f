/*
 * Checks storage-style keys of the form "type/name" and lists the file suffixes that are accepted.
 */
package app.api

object RemoteKeys {
    /**
     * Returns a pair only when the key has exactly one slash and it is not the first character:
     * "orders/a.order.call" gives ("orders", "a.order.call"), while "/x", "a/b/c" and "abc" give
     * null, as does "type/" because the name must be non-empty.
     */
    fun parseKey(key: String): Pair<String, String>? {
        val firstSlash = key.indexOf('/')
        if (firstSlash <= 0) return null
        val secondSlash = key.indexOf('/', firstSlash + 1)
        if (secondSlash != -1) return null
        
        val type = key.substring(0, firstSlash)
        val name = key.substring(firstSlash + 1)
        
        return if (keySegmentPattern.matches(type) && namePattern.matches(name)) {
            Pair(type, name)
        } else {
            null
        }
    }

    val allowedSuffixes = listOf(
        ".order.call",
        ".order.create.json",
        ".order.update.json",
        ".chat.create.json",
        ".chat.update.json",
        ".rsv.create.json",
        ".rsv.update.json",
    )

    val keySegmentPattern = Regex("^[A-Za-z0-9-]{1,40}$")

    /**
     * Dots are allowed so that names can carry suffixes such as ".chat.create.json".
     */
    val namePattern = Regex("^[A-Za-z0-9._-]{1,120}$")
}
