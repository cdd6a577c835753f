package app.selfupdate2

/** What the self-updater knows about a newer published build; [SelfUpdater.state] holds the current one. */
internal sealed interface UpdateState
