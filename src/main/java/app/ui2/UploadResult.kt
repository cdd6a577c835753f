package app.ui2

import batch.ReportBatch

/** Result of a v2 batch send: skipped (send the batch by v1), or sent with what is left. */
sealed class UploadResult

object V2Skipped : UploadResult()

class V2Sent(val restore: ReportBatch?, val pauseUntil: Long?) : UploadResult()
