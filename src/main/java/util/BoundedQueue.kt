package util

/** Keeps the last [capacity] items; readers copy [items] while holding this queue's lock. */
class BoundedQueue<T>(private val capacity: Int) {
    val items = ArrayDeque<T>(capacity)

    @Synchronized
    fun add(item: T) {
        if (items.size >= capacity) items.removeFirst()
        items.addLast(item)
    }
}
