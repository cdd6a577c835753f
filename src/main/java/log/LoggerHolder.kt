/*
 * Writes fixed start-up success or failure lines to the Android log under one shared tag.
 */
package log

import android.util.Log

/** App-wide logger for start-up events. */
object LoggerHolder {
    val logger = Logger("LanmeviaSupport")

    class Logger(private val tag: String) {
        fun info() { Log.i(tag, "amplify configured") }
        fun error() { Log.e(tag, "amplify configure failed") }
    }
}
