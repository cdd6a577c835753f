/*
 * Adapts a suspending function of message and next handler into a middleware whose handle calls
 * that function with the same arguments and returns its result.
 */
@file:OptIn(aws.smithy.kotlin.runtime.InternalApi::class)

package app.middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware

data class MiddlewareLambda(
  val fn: suspend (message: Any?, next: Handler<Any?, Any?>) -> Any?,
) : Middleware<Any?, Any?> {

  override suspend fun <H : Handler<Any?, Any?>> handle(message: Any?, next: H): Any? {
    return fn(message, next)
  }
}
