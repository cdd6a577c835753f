/*
 * Holds a support session summary. Its defaults match the values that
 * SupportSessionPeekSerializer, bound here, leaves unwritten.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable(with = SupportSessionPeekSerializer::class)
data class SupportSessionPeekData(
    val grantEnabled: Boolean = false,
    val grantScope: String = "",
    val locationsCount: Int = 0,
    val onboardingCompleted: Boolean? = null,
    val lastLogin: String? = null,
)
