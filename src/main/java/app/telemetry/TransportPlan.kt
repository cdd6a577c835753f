package app.telemetry

/**
 * Transport decision: whether the v2 wire format is used, whether a shadow
 * preview runs, and the reason for the choice.
 */
internal data class TransportPlan(val v2: Boolean, val shadowPreview: Boolean, val reason: String)
