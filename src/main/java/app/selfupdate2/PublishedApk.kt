package app.selfupdate2

/** A package's entry in the published update manifest. */
internal data class PublishedApk(
    val packageName: String,
    val file: String,
    val versionCode: Long,
    val versionName: String,
    /** The apk size from the manifest (0 if unknown) — shown in the update banner. */
    val sizeBytes: Long,
    /** Lowercase-hex SHA-256 of the apk, or empty if the manifest row carried no valid one. */
    val sha256: String,
    val host: String,
)
