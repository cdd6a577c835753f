/*
 * Runs one of seven small background jobs, chosen by an integer kind, with inputs taken from two
 * untyped slots. The jobs drain a process's output into a shared list, pass a file entry or report
 * id to a callback or activity, send and then delete a pending bug report, load a string into a
 * reference holder, save limiter settings after a write, and set or clear the upload policy.
 */
package app.dispatch

import android.content.Intent
import android.util.Log

import app.telemetry.BugReporter
import app.telemetry.FileEntry
import app.telemetry.PendingReport
import app.telemetry.RecordSaver
import app.telemetry.Telemetry

import com.lanmevia.telemetry.BugReportActivity

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Runnable that carries two untyped values and picks its behaviour by kind. Each branch casts
 * first and second to the types it expects, so a mismatched pair fails with ClassCastException
 * only when run.
 */
class TaskDispatcher(val first: Any?, val kind: Int, val second: Any?
) : Runnable {

    override fun run() {
        // A kind outside 22 to 28 matches no branch and does nothing.
        when (kind) {
            22 -> {
                val process = first as Process
                val lines = second as ArrayList<String>
                // Any read or close failure only ends the collection.
                try {
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        while (true) {
                            val line = reader.readLine() ?: break
                            // Locking on the list itself lets another thread that holds the same
                            // monitor read complete lines while this one is still appending.
                            synchronized(lines) {
                                lines.add(line)
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }
            23 -> {
                val done = first as (FileEntry) -> Unit
                val file = second as File
                done(FileEntry(file, false))
            }
            24 -> {
                val activity = first as BugReportActivity
                // The cast allows null, so a missing id reaches the activity as null.
                activity.onReportIdReady(second as String?)
            }
            25 -> {
                val snap = first as PendingReport
                val desc = (second as String).trim()
                // The install id is used when present, and the user id only when it is null.
                val tracerOwner = Telemetry.resolveInstallId() ?: Telemetry.resolveUserId()
                val result = BugReporter.sendReport(snap, desc, false, null, snap.target,
                    true, true, true, true, tracerOwner, null)
                Log.i("ExampleTelemetry", "bugreport headless: id=${snap.id} result=$result")
                // The report is deleted whatever the send returned, since the result is only
                // logged.
                BugReporter.deleteReport(snap)
            }
            26 -> {
                val out = first as Ref.ObjectRef<String?>
                val loader = second as Function0<*>
                // A thrown exception, a null return or a non-String return all leave element null.
                out.element = runCatching {
                    loader.invoke() as String
                }.getOrNull()
            }
            27 -> {
                val write = first as Function0<*>
                val limits = second as String
                // The limits are saved only after write returns normally.
                write.invoke()
                Telemetry.prefs.edit().putString("limiter", limits).apply()
            }
            28 -> {
                val intent = first as Intent
                val json = intent.getStringExtra("json")
                // The JSON override is honoured only on debug builds, and malformed JSON sets a
                // null policy.
                if (Telemetry.debugBuild && json != null) {
                    Telemetry.v2.setPolicy(runCatching { JSONObject(json) }.getOrNull())
                } else {
                    Telemetry.v2.setPolicy(null)
                    val uploader = Telemetry.v2
                    val now = System.currentTimeMillis()
                    uploader.uploadPending(now, Telemetry.buildEndpoint(Telemetry.resolveDomain()), RecordSaver)
                }
                // Both branches log the resulting status.
                Log.i("ExampleTelemetry", Telemetry.v2.statusLine(System.currentTimeMillis()))
            }
        }
    }
}
