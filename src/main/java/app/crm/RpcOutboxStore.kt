/*
 * Declares a preferences DataStore named rpc_outbox on Context and a string key named "queue".
 */
package app.crm

import androidx.datastore.preferences.core.stringPreferencesKey
import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.outboxStore by preferencesDataStore(name = "rpc_outbox")

val queueKey = stringPreferencesKey("queue")
