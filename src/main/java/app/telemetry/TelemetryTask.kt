/*
 * Runs one background job chosen by its kind number: updating or firing the shake bug-report hook,
 * flushing telemetry, wiping stored telemetry, logging exit reasons, sleeping, and several
 * self-update steps. The flush (kind 2) honours the stored pause and the network state, uploads
 * pending v2 data, and then sends up to ten queued batches, attaching counters and reacting to
 * each HTTP status. Once the event queue is empty, it tries pending bug uploads. Retries are
 * arranged with Telemetry.scheduleFlush delays rather than loops, and counters are read and
 * subtracted under the Telemetry lock.
 */
package app.telemetry

import android.media.AudioManager
import android.os.Build
import android.util.Log
import app.selfupdate2.PendingInstall
import app.selfupdate2.SelfUpdater
import app.ui2.V2Sent
import app.ui2.V2Skipped
import java.io.FileFilter

/**
 * The when has no else branch, so any kind outside 0 to 9 does nothing.
 */
internal class TelemetryTask(val kind: Int) : Runnable {

    override fun run() {
        when (kind) {

            0 -> BugReporter.updateShakeListener()

            1 -> {
                // Fires only if an activity is still referenced; with no activity or a cleared
                // reference, nothing happens.
                BugReporter.activityRef?.get()?.let { BugReporter.onShake(it, null) }
            }

            // flushFuture is cleared under the Telemetry lock before the flush body runs; also is
            // inline, so each return below leaves run() itself.
            2 -> synchronized(Telemetry) { Telemetry.flushFuture = null }.also {
                try {
                    val now = System.currentTimeMillis()
                    if (!Telemetry.isEnabled()) return

                    // Global backoff (e.g. 429 with Retry-After) — skip if still paused.
                    val pauseUntil = Telemetry.prefs.getLong("pauseUntil", 0)
                    // e.g. a pause that ends 40 seconds from now reschedules the flush 40 seconds
                    // ahead instead of sending.
                    if (now < pauseUntil) {
                        Telemetry.scheduleFlush(pauseUntil - now)
                        return
                    }

                    val canReachNow = Telemetry.isNetworkAvailable()

                    // Only an explicit false stops the flush at this point.
                    if (canReachNow == false) {
                        return
                    }

                    // A failure in the v2 upload is swallowed, so queued batches are still sent.
                    runCatching {
                        Telemetry.v2.uploadPending(
                            now,
                            Telemetry.buildEndpoint(Telemetry.resolveDomain()),
                            Telemetry::reportDeferred,
                        )
                    }

                    // Send up to 10 ready batches per tick.
                    var iter = 0
                    // Caps one tick at 10 batches; if event files remain, the check below
                    // schedules another tick.
                    while (iter < 10) {
                        iter++
                        val batch = Telemetry.queue.takeBatch(
                            System.currentTimeMillis(),
                        ) ?: break
                        val outcome = Telemetry.v2.sendBatch(
                            batch,
                            Telemetry.buildEndpoint(batch.destination),
                            System.currentTimeMillis(),
                        )
                        // V2Skipped sends the batch on this path as it is. For V2Sent, a
                        // pauseUntil stops the tick, a null restore means nothing is left to send
                        // here, and otherwise restore is the batch to send.
                        val sendBatch = when (outcome) {
                            V2Skipped -> batch
                            is V2Sent -> {
                                val pauseUntil = outcome.pauseUntil
                                if (pauseUntil != null) {
                                    // Restore the in-flight batch so a later flush can resend it once
                                    // the cooldown expires.
                                    outcome.restore?.let { Telemetry.queue.restoreBatch(it) }
                                    Telemetry.prefs.edit().putLong("pauseUntil", pauseUntil).apply()
                                    Telemetry.scheduleFlush(pauseUntil - System.currentTimeMillis())
                                    return
                                }
                                outcome.restore ?: continue
                            }
                        }

                        // Read all counters, send the batch with them, then subtract
                        // what was sent.
                        val batchGap: Int
                        val batchRate: Int
                        val batchErr: Int
                        // Counters are snapshotted rather than reset, so increments made during
                        // the upload survive the subtraction on success.
                        synchronized(Telemetry) {
                            batchGap = Telemetry.duplicateCount
                            batchRate = Telemetry.rateLimitedCount
                            batchErr = Telemetry.droppedCount
                        }
                        val now1 = System.currentTimeMillis()
                        // v2 counters are attached unless the v2 transport is off and the mode is
                        // OFF; the empty map then makes removeCounters subtract nothing.
                        val batchV2 = if (
                            !Telemetry.v2.transportState(now1).v2 &&
                            Telemetry.v2.resolveMode(now1) == EnforcementMode.OFF
                        ) {
                            emptyMap()
                        } else {
                            Telemetry.v2.copyCounters()
                        }

                        val r = EventEncoder.buildEnvelope(
                            sendBatch.cachedEvents, System.currentTimeMillis(),
                            batchGap, batchRate, batchErr, batchV2,
                        )
                        val resp = HttpClient.performRequest(
                            "POST", Telemetry.buildEndpoint(sendBatch.destination), r,
                        )
                        if (Telemetry.debugBuild) {
                            Log.i(
                                "AcmeTelemetry",
                                "sent ${sendBatch.cachedEvents.size} → ${Telemetry.buildEndpoint(sendBatch.destination)}: HTTP ${resp.status}",
                            )
                        }

                        when {
                            // e.g. duplicateCount was 5 at the snapshot and rose to 7 during the
                            // upload; 2 remain for the next batch. failedCount resets, so backoff
                            // restarts at index 0.
                            resp.status in 200..299 -> {
                                Telemetry.queue.deleteBatch(sendBatch)
                                // Subtract what we just drained; events that arrived during the
                                // upload window stay in the counters for the next batch.
                                synchronized(Telemetry) {
                                    Telemetry.duplicateCount -= batchGap
                                    Telemetry.rateLimitedCount -= batchRate
                                    Telemetry.droppedCount -= batchErr
                                }
                                Telemetry.v2.removeCounters(batchV2)
                                Telemetry.failedCount = 0
                            }

                            // 86,400,000 ms is 24 hours; every file in queueDir is deleted too,
                            // not only this batch.
                            resp.status == 410 -> {
                                // 410: drop the whole queue and stay silent for a day.
                                Telemetry.queue.deleteBatch(sendBatch)
                                Telemetry.queue.queueDir.listFiles()?.forEach { it.delete() }
                                Telemetry.prefs.edit()
                                    .putLong("remoteOffUntil", System.currentTimeMillis() + 86_400_000L)
                                    .apply()
                                Log.i("AcmeTelemetry", "receiver said 410: silent for 24h")
                                return
                            }

                            // e.g. Retry-After 3 gives 3,000 ms, which is raised to 10,000 ms; a
                            // missing value means 600,000 ms (10 minutes); a very large value is
                            // capped at 86,400,000 ms (one day).
                            resp.status == 429 -> {
                                // Put the untried batch back first so a later flush can resend
                                // it once the cooldown expires.
                                Telemetry.queue.restoreBatch(sendBatch)
                                // Retry-After can be anything; cap it to between 10 seconds
                                // and one day.
                                val cooldownMs = (resp.retryAfterSec?.times(1000)
                                    ?: 600_000L)
                                    .coerceIn(10_000L, 86_400_000L)
                                Telemetry.prefs.edit()
                                    .putLong("pauseUntil", System.currentTimeMillis() + cooldownMs)
                                    .apply()
                                Telemetry.scheduleFlush(cooldownMs)
                                return
                            }

                            // The batch is dropped, and failedCount and the loop go on unchanged,
                            // so the next batch is tried in the same tick.
                            resp.status in 400..499 && resp.status != 408 -> {
                                // 4xx from receiver = our batch is malformed in a way we can't fix.
                                // Don't re-queue — would just produce the same 4xx every time.
                                Telemetry.queue.deleteBatch(sendBatch)
                            }

                            else -> {
                                // 5xx, 408 and other non-4xx statuses — re-queue and reschedule
                                // with backoff.
                                Telemetry.queue.restoreBatch(sendBatch)
                                // The index is capped at 3, so RETRY_DELAYS needs at least 4
                                // entries; failedCount is raised after scheduling, so the first
                                // failure uses index 0.
                                Telemetry.scheduleFlush(
                                    Telemetry.RETRY_DELAYS[Telemetry.failedCount.coerceAtMost(3)],
                                )
                                Telemetry.failedCount++
                                return
                            }
                        }
                    }

                    // Event files that are still queued, whether or not they are ready, delay bug
                    // uploads and bring a recheck in 3 seconds.
                    if (Telemetry.queue.listEventFiles().isNotEmpty()) {
                        Telemetry.scheduleFlush(3_000L)
                        return
                    }

                    // Then try the pending bug uploads, if any.
                    val pendingUploads = Telemetry.reportUploader.queueDir.listFiles(FileFilter { it.isDirectory })
                    if ((pendingUploads?.size ?: 0) > 0) {
                        when (Telemetry.reportUploader.uploadPending(System.currentTimeMillis())) {
                            // WAIT retries in one minute, OFFLINE uses the same capped backoff as
                            // failed batches, and every other state schedules nothing.
                            UploadState.WAIT -> Telemetry.scheduleFlush(60_000L)
                            UploadState.OFFLINE -> {
                                Telemetry.scheduleFlush(
                                    Telemetry.RETRY_DELAYS[Telemetry.failedCount.coerceAtMost(3)],
                                )
                            }
                            else -> Unit
                        }
                    }
                } catch (e: Exception) {
                    // Only the exception class name is logged, not its message.
                    Log.w("AcmeTelemetry", "flush failed: ${e.javaClass.simpleName}")
                }
            }

            3 -> {
                // Only the direct entries of the event queue are deleted here, while the report
                // upload queue below is removed recursively.
                Telemetry.queue.queueDir.listFiles()?.forEach { it.delete() }
                val v2 = Telemetry.v2
                val series = v2.seriesStore
                // The series store is cleared under its own lock and marked loaded with its file
                // deleted, so the in-memory store stays empty.
                synchronized(series) {
                    series.series.clear()
                    series.loaded = true
                    series.file.delete()
                }
                v2.saveSessions(emptyList())
                Telemetry.reportUploader.queueDir.deleteRecursively()
            }

            4 -> {
                val v2 = Telemetry.v2
                val sdk = Build.VERSION.SDK_INT
                // Exit reasons are collected only on API 30 and above; older devices log a single
                // "unknown" line.
                Log.i(
                    "AcmeTelemetry",
                    if (sdk < 30) "exits: API $sdk < 30 → unknown"
                    else v2.collectExitReasons().joinToString("; ", "exits: ") { it.toString() },
                )
            }
            // Blocks the calling thread for 20 seconds.
            5 -> Thread.sleep(20_000)

            // ---- SelfUpdate ----
            6 -> SelfUpdater.tick()
            7 -> {
                val packageInstaller = SelfUpdater.context().packageManager.packageInstaller
                // Abandon our own sessions that are no longer active.
                runCatching {
                    // Each abandon is wrapped on its own, so one failure does not stop the others;
                    // the outer runCatching covers listing the sessions.
                    for (info in packageInstaller.mySessions) {
                        if (info.appPackageName == SelfUpdater.context().packageName && !info.isActive) {
                            runCatching { packageInstaller.abandonSession(info.sessionId) }
                        }
                    }
                }
                val ready = SelfUpdater.prefs().getString("ready", null)?.let { SelfUpdater.parseManifest(it) }
                val file = ready?.let { SelfUpdater.downloadFile(it) }
                // Installing moves ahead only when the stored manifest parses, a file is returned
                // for it, and its versionCode is higher than the installed one.
                if (ready != null && file != null && ready.versionCode > SelfUpdater.installedVersionCode) {
                    SelfUpdater.setState(PendingInstall(ready, file))
                    return
                }
                // Otherwise the stored manifest and every downloaded file are discarded.
                SelfUpdater.prefs().edit().remove("ready").apply()
                SelfUpdater.downloadDir().listFiles()?.forEach { it.delete() }
            }
            // Ticks only while busyCount is zero.
            8 -> if (SelfUpdater.busyCount == 0) {
                SelfUpdater.tick()
            }
            9 -> if (SelfUpdater.busyCount == 0 && SelfUpdater.state is PendingInstall) {
                val sdk = Build.VERSION.SDK_INT
                // Background install needs API 31 or higher and the install-packages permission;
                // otherwise nothing happens.
                if (sdk >= 31 && SelfUpdater.context().packageManager.canRequestPackageInstalls()) {
                    val audio = SelfUpdater.context().getSystemService(AudioManager::class.java)
                    if (audio != null) {
                        val mode = audio.mode
                        // A call or ringtone is in progress: try again in ten minutes.
                        if (mode == AudioManager.MODE_RINGTONE ||
                            mode == AudioManager.MODE_IN_CALL ||
                            mode == AudioManager.MODE_IN_COMMUNICATION ||
                            sdk >= 30 && audio.mode == AudioManager.MODE_CALL_SCREENING
                        ) {
                            // 600,000 ms is ten minutes; pendingStop is posted again instead of
                            // installing during a call or ringtone.
                            SelfUpdater.handler.postDelayed(SelfUpdater.pendingStop, 600_000L)
                            return
                        }
                    }
                    Log.i("AcmeSelfUpdate", "installing in background")
                    // A null AudioManager skips the call check and installs straight away.
                    SelfUpdater.install(null)
                }
            }

        }
    }
}
