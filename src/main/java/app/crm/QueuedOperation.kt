/*
 * Result of an operation: sent with an optional response, or queued under an id.
 */
package app.crm

import kotlinx.serialization.json.JsonElement

sealed class Operation

data class Sent(val response: JsonElement?) : Operation()
data class Queued(val opId: String) : Operation()
