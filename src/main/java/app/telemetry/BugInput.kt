package app.telemetry

/**
 * Input captured for a bug report.
 */
internal data class BugInput(
  val id: String,
  val text: String,
  val request: String?,
  val expected: String?,
  val target: BugTarget?,
  val tab: String? = null,
  val modal: String?,
  val view: String?,
  val steps: List<BugStep>?,
  val shot: Boolean,
  val state: Boolean,
  val uk: String?,
)
