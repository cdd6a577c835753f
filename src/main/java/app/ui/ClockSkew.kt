package app.ui

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Difference between the servers' clock and the device clock, learned from HTTP Date headers. */
object ClockSkew {
    /** Server time minus device time, in milliseconds. */
    @Volatile
    var offsetMillis: Long = 0L
        private set

    /** Takes the server time from an RFC 1123 Date header; a missing or unreadable header changes nothing. */
    fun update(dateHeader: String?) {
        val serverMillis = dateHeader?.let {
            runCatching {
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("GMT") }
                    .parse(it.trim())?.time
            }.getOrNull()
        } ?: return
        setServerTime(serverMillis)
    }

    fun setServerTime(serverMillis: Long) {
        offsetMillis = serverMillis - System.currentTimeMillis()
    }
}
