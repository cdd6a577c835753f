/*
 * Describes one queued request as a serializable record, with an optional JSON body and an attempt
 * count starting at 0.
 */
package app.crm

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.Serializable

@Serializable
data class RpcOutboxItem(
  val opId: String,
  val method: String,
  val url: String,
  val body: JsonElement? = null,
  val kind: String,
  val createdAt: String,
  val attempts: Int = 0,
  val lastError: String? = null,
)
