/*
 * Holds one classified gesture: its type, start coordinates, an optional direction and its
 * duration in milliseconds.
 */
package app.telemetry

// ── Touch tracking types ─────────────────────────────────────────────

data class GestureResult(
    val kind: GestureType,
    val touchX: Float,
    val touchY: Float,
    val direction: String?,
    val durationMs: Long
) {
    override fun toString(): String =
        "Result(kind=$kind, x=$touchX, y=$touchY, dir=$direction, durationMs=$durationMs)"
}
