package app.selfupdate2

import java.io.File

/** The newer [apk] is downloaded to [file] and waits to be installed. */
internal data class PendingInstall(val apk: PublishedApk, val file: File) : UpdateState
