/*
 * Keeps occurrence series in an ordered map that is read from a JSON file on the first prune and
 * written back whole by save. Pruning drops idle series and then the earliest inserted ones. New
 * series ids are random strings.
 */
package storage

import app.telemetry.MetricSeries
import java.io.File
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

/** Occurrence series by "fingerprint|build", loaded from and saved to [file]. */
internal class SeriesStore(val file: File) {
    /**
     * Insertion order matters, because touch treats the first keys as the oldest when the map is
     * over its limit.
     */
    val series = LinkedHashMap<String, MetricSeries>()
    var loaded = false
    private val random = SecureRandom()

    fun prune() {
        if (!loaded) load()
        touch(System.currentTimeMillis())
    }

    // Drops series idle for more than 3 days, then the oldest beyond 100.
    fun touch(now: Long) {
        series.values.removeAll { now - it.maxAt > 259_200_000L }
        while (series.size > 100) series.remove(series.keys.first())
    }

    /**
     * Sixteen characters from digits and lower-case letters follow "ser_", each drawn from
     * SecureRandom.
     */
    fun newSeriesId(): String =
        "ser_" + CharArray(16) { "0123456789abcdefghijklmnopqrstuvwxyz"[random.nextInt(36)] }.concatToString()

    fun save() {
        val array = JSONArray()
        for (s in series.values) {
            array.put(JSONObject().put("key", s.key).put("id", s.seriesId).put("seq", s.sequence)
                .put("first", s.firstTimestamp).put("last", s.lastTimestamp).put("min", s.minAt)
                .put("max", s.maxAt).put("unit", s.unit).put("json", s.json))
        }
        try {
            file.parentFile?.mkdirs()
            // The rename runs only after the temporary file is fully written, so a failed write
            // leaves the existing file in place.
            val tmp = File(file.path + ".tmp")
            tmp.writeText(array.toString(), Charsets.UTF_8)
            tmp.renameTo(file)
        } catch (_: Exception) {
        }
    }

    private fun load() {
        // Set before reading, so a missing or unreadable file is not retried on later prunes.
        loaded = true
        try {
            val array = JSONArray(file.readText(Charsets.UTF_8))
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                series[o.getString("key")] = MetricSeries(
                    o.getString("key"), o.getString("id"), o.getInt("seq"), o.getLong("first"), o.getLong("last"),
                    o.getLong("min"), o.getLong("max"), o.optString("unit").ifEmpty { null }, o.optString("json").ifEmpty { null },
                )
            }
        } catch (_: Exception) {
        }
    }
}
