package app.config

/** Telemetry settings the app passes to Telemetry at start. */
class TelemetryConfig {
    var uploadEndpoint: (() -> String?)? = null
    var uploadToken: (() -> String?)? = null
    var supportCodeSource: (() -> String?)? = null
    var bugReporter = false
    var identityProvider: (() -> String?)? = null
    var brandProvider: () -> String? = { null }
    var installIdProvider: (() -> String?)? = null
    var uploadEnabled = true
}
