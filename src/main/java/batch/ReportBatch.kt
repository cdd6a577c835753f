package batch

import java.io.File

/** Queued events taken for one send: their brand, JSON, files on disk and event ids. */
data class ReportBatch(
    val destination: String,
    val cachedEvents: List<String>,
    val files: List<File>,
    val ids: List<String?>,
)
