package app.crm

import V6.h4_2
import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate is top-level, so the rpc_outbox file gets one DataStore per process.
 */
val Context.outboxStore by preferencesDataStore(name = "rpc_outbox")

val queueKey = h4_2.a("queue")
