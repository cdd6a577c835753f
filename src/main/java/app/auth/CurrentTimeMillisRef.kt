/*
 * Returns the current wall-clock time in epoch milliseconds on each call.
 */
package app.auth

class CurrentTimeMillisRef : () -> Long {
  override fun invoke(): Long = System.currentTimeMillis()
}
