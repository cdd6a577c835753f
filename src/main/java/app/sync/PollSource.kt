package app.sync

import android.content.Context
import androidx.datastore.preferences.core.edit
import api.ApiClient
import app.crm.ApiException
import app.crm.KeyedSummaryLambda
import app.crm.Operation
import app.crm.Queued
import app.crm.RpcOutboxItem
import app.crm.Sent
import app.crm.outboxStore
import app.crm.queueKey
import java.io.IOException
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Offline outbox: a write that fails for lack of network is stored in the rpc_outbox DataStore
 * and sent again, in order, by [poll].
 */
class PollSource {
    lateinit var client: ApiClient
    lateinit var context: Context
    lateinit var json: Json
    lateinit var serializer: KSerializer<List<RpcOutboxItem>>
    lateinit var mutex: Mutex
    lateinit var pendingCount: MutableStateFlow<Int>
    lateinit var pendingCountFlow: StateFlow<Int>
    var scope: CoroutineScope? = null
    var onSynced: (() -> Unit)? = null

    /** Reads the stored queue and publishes its size. Call with [mutex] held. */
    suspend fun load(): List<RpcOutboxItem> {
        val raw = context.outboxStore.data.first()[queueKey]
        val items = raw?.let { json.decodeFromString(serializer, it) } ?: emptyList()
        pendingCount.value = items.size
        return items
    }

    private suspend fun store(items: List<RpcOutboxItem>) {
        context.outboxStore.edit { it.KeyedSummaryLambda(items, this) }
        pendingCount.value = items.size
    }

    /** Sends now; without network the request is queued and its opId returned. */
    suspend fun submitRequest(method: String, path: String, body: JsonObject?, kind: String): Operation = try {
        Sent(client.request(method, path, body))
    } catch (e: ApiException) {
        throw e
    } catch (e: IOException) {
        val item = RpcOutboxItem(UUID.randomUUID().toString(), method, path, body, kind, Instant.now().toString())
        mutex.withLock { store(load() + item) }
        Queued(item.opId)
    }

    /**
     * Sends the queued requests in order. A network failure keeps it and the rest for the next
     * poll; a request the server rejects stays queued with its attempt count and error.
     */
    suspend fun poll() {
        var sent = 0
        mutex.withLock {
            val left = ArrayList<RpcOutboxItem>()
            var offline = false
            for (item in load()) {
                if (offline) { left.add(item); continue }
                try {
                    client.request(item.method, item.url, item.body as JsonObject?)
                    sent++
                } catch (e: ApiException) {
                    left.add(item.copy(attempts = item.attempts + 1, lastError = e.message))
                } catch (e: IOException) {
                    offline = true
                    left.add(item)
                }
            }
            store(left)
        }
        if (sent > 0) onSynced?.invoke()
    }
}
