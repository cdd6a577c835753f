/*
 * Keeps telemetry events on disk as one file each, hands them out in batches of one brand, and
 * enforces count and age limits after every enqueue. enqueue writes a temp file, renames it into
 * place and then runs enforce. takeBatch renames the chosen files with a sending prefix.
 * restoreBatch strips that prefix to bring back the original names, while deleteBatch removes the
 * files. enforce and enforcementStats share the eviction counters.
 */
package app.telemetry

import batch.ReportBatch
import java.io.File
import java.security.SecureRandom
import org.json.JSONObject

/**
 * On-disk event queue: one "<time>_<level letter>_<brand>_<random>.ev" file per event in [queueDir].
 * Taken files are renamed "<time>.sending.<name>" until deleted or restored. Above 500 files or
 * after 3 days events are evicted, lowest level first; unless [commitEvictionEnabled], they are
 * only counted in [enforcementStats], with the events kept by level.
 */
internal class EventQueue(val queueDir: File) {
    /**
     * wouldKeep maps a priority's wire name to the number of events kept.
     */
    class Stats(val wouldKeep: Map<String, Int>, val wouldDrop: Int, val evicted: Int, val expired: Int)

    @Volatile
    var commitEvictionEnabled = false
    private val wouldKeep = HashMap<String, Int>()
    private var wouldDrop = 0
    private var evicted = 0
    private var expired = 0
    private val random = SecureRandom()

    /** The counts since the last read. */
    val enforcementStats: Stats
        /**
         * The counters are copied and then reset under the lock, so each count is reported by only
         * one read.
         */
        @Synchronized get() = Stats(HashMap(wouldKeep), wouldDrop, evicted, expired).also {
            wouldKeep.clear(); wouldDrop = 0; evicted = 0; expired = 0
        }

    @Synchronized
    fun enqueue(brand: String, json: String, time: Long, level: LogLevel) {
        queueDir.mkdirs()
        // Fields are joined by underscores; brandOf and enforce split on '_' and read them by
        // position.
        val name = "${time}_${level.letter}_${brand}_${random.nextInt(Int.MAX_VALUE)}.ev"
        val tmp = File(queueDir, "$name.tmp")
        // The final name only appears once the content is fully written.
        tmp.writeText(json, Charsets.UTF_8)
        tmp.renameTo(File(queueDir, name))
        enforce(System.currentTimeMillis())
    }

    fun commitPending(brand: String?, json: String, series: Series, level: LogLevel) =
        enqueue(brand.orEmpty(), json, series.windowStartMs, level)

    fun listEventFiles(): List<File> = queueDir.listFiles(ReportFileFilter(2))?.toList() ?: emptyList()

    @Synchronized
    fun clear() {
        queueDir.listFiles()?.forEach { it.delete() }
    }

    /** Takes up to 10 of the oldest events of the oldest event's brand, or null when none is queued. */
    @Synchronized
    fun takeBatch(now: Long): ReportBatch? {
        // Names start with the time, so for times of equal length, name order is time order.
        val files = listEventFiles().sortedBy { it.name }
        val brand = files.firstOrNull()?.let(::brandOf) ?: return null
        val taken = files.filter { brandOf(it) == brand }.take(10)
        // The sending name keeps the original name after the prefix, and restoreBatch relies on
        // this.
        val sending = taken.map { File(queueDir, "$now.sending.${it.name}").also { to -> it.renameTo(to) } }
        val events = sending.map { it.readText(Charsets.UTF_8) }
        // Unparsable JSON, or an absent or empty id, gives null at that position, keeping ids
        // aligned with events.
        val ids = events.map { runCatching { JSONObject(it).optString("id") }.getOrNull()?.ifEmpty { null } }
        return ReportBatch(brand, events, sending, ids)
    }

    fun restoreBatch(batch: ReportBatch) {
        for (file in batch.files) file.renameTo(File(queueDir, file.name.substringAfter(".sending.")))
    }

    fun deleteBatch(batch: ReportBatch) {
        for (file in batch.files) file.delete()
    }

    private fun brandOf(file: File): String = file.name.split('_').getOrElse(2) { "" }

    private fun enforce(now: Long) {
        queueDir.listFiles(StaleTempFileFilter(now))?.forEach { it.delete() }
        val items = listEventFiles().mapNotNull { file ->
            val parts = file.name.split('_')
            val level = LogLevel.values().firstOrNull { it.letter == parts.getOrNull(1)?.firstOrNull() }
            val at = parts[0].toLongOrNull()
            if (level == null || at == null) null else file to QueueItem(file.name, level, at, file.length())
        }
        // 259,200,000 ms is 3 days (3 × 86,400,000).
        val old = items.filter { now - it.second.enqueuedAt > 259_200_000L }
        // Only the excess over 500 is taken, lowest evictOrder first and then oldest. For example,
        // 520 items with 5 expired leave 515, so 15 are dropped.
        val over = (items - old.toSet()).sortedWith(compareBy({ it.second.priority.evictOrder }, { it.second.enqueuedAt }))
            .take((items.size - old.size - 500).coerceAtLeast(0))
        if (commitEvictionEnabled) {
            old.forEach { it.first.delete() }
            over.forEach { it.first.delete() }
            expired += old.size
            evicted += over.size
        } else {
            wouldDrop += old.size + over.size
            // wouldKeep is rebuilt from this call's survivors, while wouldDrop accumulates across
            // calls until it is read.
            wouldKeep.clear()
            for ((_, item) in items - old.toSet() - over.toSet()) wouldKeep[item.priority.wire] = (wouldKeep[item.priority.wire] ?: 0) + 1
        }
    }
}
