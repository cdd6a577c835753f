package app.telemetry

/**
 * Groups the sent event ids by what one send pass decided for each.
 */
internal data class SendPlan(
    val remove: List<String>,
    val retryIds: List<String>,
    val pauseUntilEpochMs: Long?,
    val permanentRejectedByCode: Map<String, Int>,
    val downgradeToV1: Boolean = false,
    val degraded: List<String>? = null,
)
