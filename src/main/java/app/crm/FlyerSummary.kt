/*
 * Serializable flyer summary: an optional client binding and timestamps, plus code, scan,
 * registration and demo-login counters that default to zero when absent.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class FlyerSummary(
    val id: String = "",
    val lang: String? = null,
    val createdAt: String? = null,
    val clientId: String? = null,
    val clientName: String? = null,
    val boundAt: String? = null,
    val codes: Int = 0,
    val scans: Int = 0,
    val registrations: Int = 0,
    val demoLogins: Int = 0,
    val lastEventAt: String? = null,
) { companion object }
