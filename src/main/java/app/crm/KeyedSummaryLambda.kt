/*
 * Stores the outbox list in preferences under queueKey as JSON, and removes that key instead when
 * the list is empty.
 */
package app.crm

import androidx.datastore.preferences.core.MutablePreferences
import app.sync.PollSource

internal fun MutablePreferences.KeyedSummaryLambda(
    items: List<RpcOutboxItem>,
    provider: PollSource,
) {
    if (items.isEmpty()) {
        remove(queueKey)
    } else {
        set(queueKey, provider.json.encodeToString(provider.serializer, items))
    }
}
