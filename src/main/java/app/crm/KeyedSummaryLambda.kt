package app.crm

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.KeyedSummaryLambda(
    items: List<CrmClient>,
    provider: PollSource,
) {
    // An empty list removes the key rather than storing an empty array.
    if (items.isEmpty()) {
        remove(queueStore)
    } else {
        set(queueStore, provider.json.encodeToString(provider.listSerializer, items))
    }
}
