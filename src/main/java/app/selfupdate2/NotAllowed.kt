package app.selfupdate2

/** The device forbids installing apps from unknown sources. */
internal data object NotAllowed : UpdateState
