/*
 * Pairs a send status code with an optional retry delay in seconds.
 */
package app.telemetry

data class SendResult(val status: Int, val retryAfterSec: Long?)
