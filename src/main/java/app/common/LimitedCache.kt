package app.common

/** Access-ordered map that drops its least recently used entry once it holds more than [maxSize]. */
class LimitedCache(private val maxSize: Int) : LinkedHashMap<String, Any?>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Any?>?): Boolean = size > maxSize
}
