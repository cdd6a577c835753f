/*
 * Supplies the current wall-clock time in epoch milliseconds, boxed as Any.
 */
package app.passkey

class ClockMillis : () -> Any {
    override fun invoke(): Any {
        return System.currentTimeMillis()
    }

    companion object {
        val CURRENT_TIME = ClockMillis()
    }
}
