/*
 * Holds a required code string plus four optional strings that default to null; the class is
 * marked serializable.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class AdminCodeRecord(
    val code: String,
    val assignedBy: String? = null,
    val assignedAt: String? = null,
    val userId: String? = null,
    val username: String? = null,
) {
    companion object
}
