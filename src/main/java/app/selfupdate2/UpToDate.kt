package app.selfupdate2

/** We checked the published manifest and this install is already current. */
internal data class UpToDate(val versionName: String) : UpdateState
