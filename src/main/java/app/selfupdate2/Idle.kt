package app.selfupdate2

/** Nothing to show: no check has produced a result yet, or the last one was dismissed. */
internal data object Idle : UpdateState
