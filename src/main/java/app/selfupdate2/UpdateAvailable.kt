package app.selfupdate2

/** The published manifest lists a newer [apk] than the installed one; it is not downloaded yet. */
internal data class UpdateAvailable(val apk: PublishedApk) : UpdateState
