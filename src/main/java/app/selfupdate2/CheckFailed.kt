package app.selfupdate2

/** The update manifest could not be fetched or parsed. */
internal data object CheckFailed : UpdateState
