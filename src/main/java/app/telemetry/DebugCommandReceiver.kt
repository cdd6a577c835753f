/*
 * A broadcast receiver that acts on a cmd extra. Commands toggle telemetry, start policy and exit
 * tasks, file test errors, crash or signal the process, post an ANR task, flush, override prefs
 * and start bug reports. A run extra is stored as the test run before any command runs. After the
 * command, including an unknown or missing one, it logs a status line built from Telemetry's
 * current state.
 */
package app.telemetry

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.auth2.ValueAction
import app.camera.CrashRunnable
import app.dispatch.TaskDispatcher

class DebugCommandReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // probe labels the test error and the crash. Without a tag extra it is ET-A.
        val probe = intent.getStringExtra("tag") ?: "ET-A"
        val cmd = intent.getStringExtra("cmd")
        val run = intent.getStringExtra("run")
        if (run != null) {
            // This runs before the command, which is why attest writes a null run only when this
            // extra is absent.
            Telemetry.v2.setTestRun(System.currentTimeMillis(), run)
        }
        when (cmd) {
            "on" -> Telemetry.setEnabled(true)
            "off" -> Telemetry.setEnabled(false)
            "policy" -> Telemetry.executor.execute(TaskDispatcher(intent, 28, this))
            "report" -> {
                val error = IllegalStateException("$probe test handled error")
                val extras = mapOf("probe" to probe)
                // With telemetry off, report does nothing except the status log.
                if (Telemetry.isEnabled()) {
                    try {
                        // A DROP verdict skips the report silently.
                        if (ErrorClassifier.classify(error) != Verdict.DROP) {
                            // Спускаемся к первопричине, не глубже пяти уровней.
                            var root: Throwable = error
                            var depth = 0
                            // The error built here has no cause, so the loop breaks at once and
                            // root stays error with depth 0. The identity check stops a throwable
                            // that is its own cause.
                            while (depth < 5) {
                                val cause = root.cause
                                if (cause == null || cause === root) {
                                    break
                                }
                                depth++
                                root = cause
                            }
                            val name = root.javaClass.name
                            // This falls back to error's message, then to an empty string. Empty
                            // text is replaced by the root class's simple name, for example
                            // IllegalStateException.
                            val message = root.message ?: error.message ?: ""
                            val text = if (message.length == 0) root.javaClass.simpleName else message
                            // The stack comes from error, not from root.
                            val stack = error.stackTraceToString()
                            Telemetry.report(
                                Occurrence("exception", "error", true, "manual", name, text, stack, "telemetry.test", extras),
                                false
                            )
                        }
                    } catch (e: Exception) {
                        // Only the exception's simple name is logged.
                        Log.w("ExampleTelemetry", "report failed: " + e.javaClass.simpleName)
                    }
                }
            }
            "crash" -> Handler(Looper.getMainLooper()).post(CrashRunnable(18, probe))
            // 11 — SIGSEGV: имитация нативного падения.
            "native" -> android.os.Process.sendSignal(android.os.Process.myPid(), 11)
            "anr" -> Handler(Looper.getMainLooper()).post(TelemetryTask(5))
            "exits" -> Telemetry.executor.execute(TelemetryTask(4))
            // Немедленный запуск отправки очереди, только после инициализации.
            "flush" -> if (Telemetry.initialized) Telemetry.scheduleFlush(0L)
            "brand" -> Telemetry.prefs.edit().putString("debugBrand", intent.getStringExtra("domain")).apply()
            // Сброс локального состояния: remote-off, пауза, лимитер и частота баг-репортов.
            "reset" -> Telemetry.prefs.edit()
                .remove("remoteOffUntil").remove("pauseUntil")
                .remove("limiter").remove("bugRate").apply()
            "bugreport" -> {
                // If the reporter is off or there is no resumed activity, the command only logs
                // and skips.
                if (Telemetry.bugReporterEnabled) {
                    val text = intent.getStringExtra("text")
                    val activity = BugReporter.activityRef?.get() as Activity?
                    if (BugReporter.activityCount > 0 && activity != null) {
                        if (text != null && !text.isBlank()) {
                            // Non-blank text starts a capture only when the reporter is active and
                            // not already capturing. Otherwise the command is ignored.
                            if (BugReporter.isActive() && !BugReporter.capturing) {
                                BugReporter.captureReport(activity, null, ValueAction(text, 5)::invoke)
                            }
                        } else {
                            // Null or blank text falls back to the shake flow.
                            BugReporter.onShake(activity, null)
                        }
                    } else {
                        Log.i("ExampleTelemetry", "bugreport: no resumed activity")
                    }
                } else {
                    Log.i("ExampleTelemetry", "bugreport: reporter is off")
                }
            }
            "endpoint" -> if (Telemetry.debugBuild) {
                // The URL override is saved only in debug builds.
                Telemetry.prefs.edit().putString("debugEndpoint", intent.getStringExtra("url")).apply()
            }
            // Без явного прогона отмечаем тестовый прогон без идентификатора.
            "attest" -> {
                if (intent.getStringExtra("run") == null) {
                    Telemetry.v2.setTestRun(System.currentTimeMillis(), null)
                }
            }
        }
        // resolveDomain is called twice: once for the brand and once for the endpoint shown.
        Log.i(
            "ExampleTelemetry", "status app=${Telemetry.info.app} brand=${Telemetry.resolveDomain()} " +
                "endpoint=${Telemetry.buildEndpoint(Telemetry.resolveDomain())} " +
                "queue=${Telemetry.queue.listEventFiles().size} active=${Telemetry.isEnabled()} sha=${Telemetry.info.sha} " +
                "flavor=${Telemetry.info.flavor} ${Telemetry.v2.statusLine(System.currentTimeMillis())}"
        )
    }
}
