/*
 * Reports an uncaught exception through Telemetry as a fatal, unhandled occurrence when telemetry
 * is enabled, then passes the crash on. The report is titled after the root cause but carries the
 * full stack of the thrown exception. After that, the previous handler receives the same thread
 * and throwable; if there is none, the process kills itself.
 */
package app.telemetry

import android.os.Looper
import android.os.Process
import kotlin.system.exitProcess

// ── UncaughtExceptionHandler ─────────────────────────────────────────

class CrashHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
        try {
            if (Telemetry.isEnabled()) {
                val error = throwable!!
                // Follow the cause chain at most 5 levels down to find the root cause
                var root = error
                var depth = 0
                // At most five links are followed, and a self-referencing cause stops the walk.
                // Example: A caused by B caused by C gives root C after two steps.
                while (depth < 5) {
                    val cause = root.cause
                    if (cause == null || cause === root) break
                    depth++
                    root = cause
                }
                val title = root.javaClass.name
                // The message falls back from the root to the outer exception and then to the
                // root's simple class name. For example, an IllegalStateException with no message
                // anywhere gives "IllegalStateException".
                val message = root.message ?: error.message ?: ""
                val msg = message.ifEmpty { root.javaClass.simpleName }
                val stack = error.stackTraceToString()
                Telemetry.report(
                    Occurrence(
                        kind = "exception",
                        level = "fatal",
                        handled = false,
                        mechanism = "uncaught",
                        errorName = title,
                        message = msg,
                        stack = stack,
                        where = if (thread === Looper.getMainLooper().thread) "main" else "thread:" + Telemetry.threadName(thread!!)
                    ),
                    sync = true
                )
            }
        } catch (_: Throwable) {
            // Never crash in the crash handler
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable)
        } else {
            // With no handler to chain to, the process is killed and exits with status 10.
            Process.killProcess(Process.myPid())
            exitProcess(10)
        }
    }
}
