package app.middleware

import messaging.MessageHandler

data class DecoratedHandler(
  val handler: MessageHandler,
  val with: Middleware,
) : MessageHandler {

  /**
   * The middleware decides whether and how the wrapped handler runs, and its result is returned as
   * is.
   */
  override suspend fun handle(message: Any?): Any? {
    return with.handle(message, handler)
  }
}
