/*
 * An AppError carrying a single ChannelKind value named reason.
 */
package app.model

data class RetryError(val reason: ChannelKind) : AppError()
