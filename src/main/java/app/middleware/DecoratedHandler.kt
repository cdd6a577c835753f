/*
 * Joins a middleware and the handler behind it into one handler: each call gives the message and
 * the inner handler to the middleware.
 */
@file:OptIn(aws.smithy.kotlin.runtime.InternalApi::class)

package app.middleware

import aws.smithy.kotlin.runtime.io.Handler
import aws.smithy.kotlin.runtime.io.middleware.Middleware

data class DecoratedHandler(
  val handler: Handler<Any?, Any?>,
  val with: Middleware<Any?, Any?>,
) : Handler<Any?, Any?> {

  override suspend fun call(message: Any?): Any? {
    return with.handle(message, handler)
  }
}
