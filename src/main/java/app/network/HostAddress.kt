package app.network

import app.ui.ResolvedAddress

/**
 * Value pair; equal hostname and address mean equal instances, so duplicates collapse in sets.
 */
internal data class HostAddress(
    val hostname: String,
    val address: ResolvedAddress,
)
