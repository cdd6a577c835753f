package app.i18n

/** UI strings of the QR scanner screen. */
data class QrScreenTexts(
    val title: String,
    val submit: String,
    val cameraPermNeeded: String,
    val grantPermission: String,
    val enterManually: String,
    val useScanner: String,
    val enterCodeTitle: String,
    val codeLabel: String,
    val pinLabel: String,
    val alignHint: String,
    val pinRequired: String,
    val invalidPin: String,
    val expired: String,
    val notFound: String,
    val notConnected: String,
)
