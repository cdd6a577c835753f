package app.crm

import app.sync.PollSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The wait before each refresh: 30,000 ms is 30 seconds.
 */
private const val CRM_REFRESH_INTERVAL_MS = 30_000L

// Waits one refresh interval, then refreshes the source.
internal fun refreshAfterInterval(source: PollSource): suspend CoroutineScope.() -> Unit = {
    delay(CRM_REFRESH_INTERVAL_MS)
    source.poll()
}
