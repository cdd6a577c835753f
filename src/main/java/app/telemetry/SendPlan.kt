package app.telemetry

import java.io.File

/**
 * Groups queued files by what one send pass decided for each.
 */
internal data class SendPlan(
    val remove: List<File>,
    val retry: List<File>,
    val pauseUntil: Long?,
    val permanent: Map<File, Pair<String, File?>>,
    val downgradeToV1: Boolean = false,
    val degraded: ArrayList<File>? = null,
)
