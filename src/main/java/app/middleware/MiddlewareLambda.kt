package app.middleware

import messaging.MessageHandler

data class MiddlewareLambda(
  val fn: suspend (message: Any?, next: MessageHandler) -> Any?,
) : Middleware {

  /**
   * fn receives the next handler and decides whether to call it.
   */
  override suspend fun handle(message: Any?, next: MessageHandler): Any? {
    return fn(message, next)
  }
}
