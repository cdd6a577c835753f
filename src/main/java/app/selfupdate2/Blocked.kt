package app.selfupdate2

/** Installing [apk] failed for [reason]; [apk] is null when no manifest row is known. */
internal data class Blocked(val apk: PublishedApk?, val reason: String) : UpdateState
