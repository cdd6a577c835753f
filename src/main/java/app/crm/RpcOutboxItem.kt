package app.crm

import c9.m_2
import kotlinx.serialization.Serializable

/**
 * Only body, attempts and lastError may be absent from input; the other fields are required.
 */
@Serializable
internal data class RpcOutboxItem(
  val opId: String,
  val method: String,
  val url: String,
  val body: m_2? = null,
  val kind: String,
  val createdAt: String,
  val attempts: Int = 0,
  val lastError: String? = null,
)
