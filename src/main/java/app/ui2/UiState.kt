package app.ui2

/** Base of the UI state records EmptyState and PendingOperation (they add what they hold). */
open class UiState
