/*
 * Serializable stage change; at and toStage default to empty, the other four to null.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class DealHistoryEntry(
    val at: String = "",
    val fromStage: String? = null,
    val toStage: String = "",
    val bySub: String? = null,
    val byEmail: String? = null,
    val note: String? = null,
)
