/*
 * Holds the twelve values of a local staff record as an immutable data class with no defaults, so
 * every field must be supplied.
 */
package autonomy

import kotlinx.serialization.Serializable

@Serializable(with = LocalStaffKitSerializer::class)
public data class LocalStaffKit(
    val localStaffId: String,
    val name: String,
    val email: String,
    val roleId: String,
    val roleVersion: Long,
    val generation: Long,
    val adminRoot: String,
    val issuance: String,
    val child: String,
    val pin: String,
    val installationId: String,
    val createdAtMs: Long,
)
