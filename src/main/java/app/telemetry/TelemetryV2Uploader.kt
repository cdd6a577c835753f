/*
 * Uploads exception and crash telemetry in a "v2" batch format, under a remote policy document
 * that is cached in SharedPreferences. Repeated occurrences of one fingerprint are grouped into
 * series kept in a per-process SeriesStore file. Counters live in memory, while session summaries,
 * recent process runs, the retry attempt and test-run markers live in preferences. uploadPending
 * refetches the policy, sets queue eviction, scans OS exit reasons once per instance and turns
 * pending series counts into queued events. sendBatch converts cached queue events, posts them and
 * maps the HTTP status or receipt to deleting or requeueing each file. recordRun must have stored
 * earlier runs before exits from those runs can be tied to a session and build.
 */
package app.telemetry

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import app.telemetry.ReportPayloads.HEX16_PATTERN
import app.telemetry.ReportPayloads.STACK_FRAME_PATTERN
import app.telemetry.ReportPayloads.TOKEN_PATTERN
import app.telemetry.ReportPayloads.buildBatchPayload
import app.telemetry.ReportPayloads.computeBackoff
import app.telemetry.ReportPayloads.createBatch
import app.telemetry.ReportPayloads.formatTimestamp
import app.telemetry.ReportPayloads.optBoundedString
import app.telemetry.ReportPayloads.optWholeLong
import app.telemetry.ReportPayloads.parseTimestamp
import app.telemetry.ReportPayloads.readFlag
import app.telemetry.ReportPayloads.redactPath
import app.telemetry.ReportPayloads.truncateUtf8
import app.telemetry.ReportPayloads.utf8Length
import app.ui2.UploadResult
import app.ui2.V2Sent
import app.ui2.V2Skipped
import batch.ReportBatch
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject
import storage.SeriesStore

/**
 * Holds the policy, series, counters and session state for one process. prefs stores the policy,
 * runs, sessions, the attempt counter, the downgrade window and the test run. forcedMode overrides
 * the policy mode unless the policy says OFF. processSuffix names the series file, and processName
 * selects which process's exit records are read.
 */
internal class TelemetryV2Uploader(
    private val appContext: Context,
    private val prefs: SharedPreferences,
    private val queue: EventQueue,
    baseDir: File?,
    processSuffix: String,
    private val processName: String?,
    private val forcedMode: EnforcementMode?,
    private val debugLogging: Boolean,
) {
    /**
     * Cached policy, restored from the "v2policy" preference at construction; unparsable JSON
     * there leaves it null. Volatile because it is read and replaced by different calls without a
     * lock.
     */
    @Volatile
    private var policyDocument: JSONObject? = try {
        prefs.getString("v2policy", null)?.let(::JSONObject)
    } catch (_: Exception) {
        null
    }

    /**
     * Time of the last policy fetch attempt, used only to throttle refetches; zero allows an
     * immediate fetch.
     */
    @Volatile
    private var lastPolicyFetchAt = 0L

    /**
     * Set to true before the exit scan starts, so the scan runs at most once per uploader
     * instance, even if it throws.
     */
    @Volatile
    private var exitScanDone = false

    /**
     * HTTP transport used for both the policy GET and the batch POST; the response body is read
     * afterwards from its lastResponse.
     */
    @Volatile
    private var transport: HttpClient = HttpClient

    /**
     * Series file per process: the suffix keeps separate processes from sharing one file. All
     * access goes through synchronized(seriesStore).
     */
    val seriesStore = SeriesStore(File(baseDir, "series$processSuffix.json"))
    /**
     * SecureRandom shared by randomId and the retry jitter.
     */
    private val random = SecureRandom()
    /**
     * In-memory counters keyed by internal name; every access is synchronized on this map.
     */
    private val countersV2 = HashMap<String, Int>()
    /**
     * Start of this instance. It splits exits and runs of earlier processes from the current one.
     */
    private val sessionStartedAt = System.currentTimeMillis()

    /**
     * Runs in stages: policy refresh, queue eviction mode and stats, a one-time exit scan, then
     * either flushing pending series into the queue (v2 transport) or recording a pending gauge
     * (shadow). The dispatcher receives each synthesized exit occurrence with its device info,
     * session id and exit time.
     */
    fun uploadPending(now: Long, endpointBase: String, dispatcher: (Occurrence, DeviceInfo, String?, Long) -> Unit) {
        // Refetches only while no unexpired policy is held and at least 5 minutes have passed; the
        // timer is set before the request, so a failed fetch also waits 5 minutes.
        if (!isPolicyActive(now) && now - lastPolicyFetchAt >= 5 * 60_000L) {
            lastPolicyFetchAt = now
            if (!endpointBase.startsWith("http://")) {
                val policyUrl = "$endpointBase/policy?app=${Telemetry.info.app}"
                val response = transport.performRequest("GET", policyUrl, null)
                val body = transport.lastResponse.get()
                // A non-200 status, an empty body or unparsable JSON keeps the current policy
                // unchanged.
                if (response.status == 200 && !body.isNullOrEmpty()) {
                    val policy = try { JSONObject(body) } catch (_: Exception) { null }
                    if (policy != null) setPolicy(policy)
                }
            }
        }

        // Queue evictions are committed only in ENFORCE; in other modes the queue just reports
        // what it would keep or drop.
        val mode = resolveMode(now)
        queue.commitEvictionEnabled = mode == EnforcementMode.ENFORCE
        val queueStats = queue.enforcementStats
        // wouldKeep is a map whose values are summed into one counter; incrementCounter ignores
        // zero counts.
        if (queueStats.wouldKeep.isNotEmpty() || queueStats.wouldDrop > 0) {
            incrementCounter(queueStats.wouldKeep.values.sum(), "v2queueWouldKeep")
            incrementCounter(queueStats.wouldDrop, "v2queueWouldDrop")
        }
        // Real evictions and expiries are counted only when ENFORCE actually applied them.
        if (mode == EnforcementMode.ENFORCE) {
            incrementCounter(queueStats.evicted, "v2queueEvicted")
            incrementCounter(queueStats.expired, "v2queueExpired")
        }
        // The scan needs either an active policy or a forced mode; without one it waits and is
        // retried on a later call.
        if (!exitScanDone && (isPolicyActive(now) || forcedMode != null)) {
            exitScanDone = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val reasons = collectExitReasons()
                // v2exitSeenAt is a watermark: exits at or before it were already handled by an
                // earlier process.
                val lastSeen = prefs.getLong("v2exitSeenAt", 0L)
                val runs = CrashHelpers.parseEvents(prefs.getString("v2runs", null))
                // lastUpdateTime of the package, or 0 if the lookup throws; 0 is treated below as
                // unknown.
                val installedAt = try {
                    appContext.packageManager.getPackageInfo(appContext.packageName, 0).lastUpdateTime
                } catch (_: Exception) {
                    0L
                }
                val sessions = loadSessions()
                // Highest exit timestamp seen in this pass, persisted after the loop.
                var currentSeen = lastSeen
                for (exit in reasons) {
                    if (exit.timestamp <= lastSeen) continue
                    // Exits at or after this instance's start are skipped, so only earlier
                    // processes are attributed.
                    if (exit.timestamp >= sessionStartedAt) continue
                    // The watermark advances before the age check, so exits too old to report are
                    // still marked as seen and not rescanned.
                    currentSeen = maxOf(currentSeen, exit.timestamp)
                    // Exits older than 3 days are neither counted nor reported.
                    if (now - exit.timestamp > 3L * 24 * 60 * 60 * 1000) continue
                    val type = CrashHelpers.typeOf(exit.reason)
                    incrementCounter(1, "v2exit.${type.tag}")
                    // Run used for the session id, build and sha of the exit, as returned by
                    // CrashHelpers.latestBefore for the exit time.
                    val run = CrashHelpers.latestBefore(exit.timestamp, runs)
                    // At most 20 session summaries are added, matching the cap saveSessions
                    // applies.
                    if (run != null && sessions.size < 20) {
                        // Time from run start to exit, floored at 0. Example: start at 10:00:00
                        // and exit at 10:05:00 gives 300000 ms, which falls into "1-10m".
                        val activeMs = (exit.timestamp - run.startedAt).coerceAtLeast(0)
                        val bucket = when {
                            activeMs < 60_000L -> "<1m"
                            activeMs < 10 * 60_000L -> "1-10m"
                            activeMs < 60 * 60_000L -> "10-60m"
                            else -> ">60m"
                        }
                        sessions.add(
                            JSONObject()
                                .put("sessionEpoch", run.session)
                                .put("startedAt", formatTimestamp(run.startedAt))
                                .put("outcome", CrashHelpers.typeOf(exit.reason).outcome)
                                .put("activeBucket", bucket)
                                .put("consent", "unknown"),
                        )
                    }
                    // Occurrences are only built and dispatched in ENFORCE mode and for crash
                    // kinds whose report flag is set; other kinds only feed the counter and
                    // session summary.
                    if (type.report && mode == EnforcementMode.ENFORCE) {
                        val reportType = CrashHelpers.typeOf(exit.reason)
                        val occurrence: Occurrence? = if (!reportType.report) {
                            null
                        } else {
                            val tags = mutableMapOf<String, Any?>(
                                "exitReason" to CrashHelpers.reasonName(exit.reason),
                                "exitStatus" to exit.status,
                                "importance" to exit.importance,
                            )
                            // rss is in KiB and becomes MiB by integer division, e.g. 307200
                            // becomes 300; a zero rss adds no tag.
                            if (exit.rssKb > 0L) tags["rssMb"] = exit.rssKb / 1024
                            val description = exit.description?.trim()?.takeIf { it.isNotEmpty() }
                            when (reportType) {
                                CrashKind.ANR -> Occurrence(
                                    "exception", "fatal", false, "anr", "ApplicationNotResponding",
                                    description ?: "ANR",
                                    exit.mainStack?.takeIf { it.isNotEmpty() },
                                    "os.exit", tags,
                                )
                                CrashKind.NATIVE_CRASH -> {
                                    // The status of a native crash is shown as a signal number
                                    // with its name for common signals, e.g. status 11 gives
                                    // "signal 11 (SIGSEGV)"; other numbers get no name.
                                    val signal = when (exit.status) {
                                        4 -> "SIGILL"
                                        5 -> "SIGTRAP"
                                        6 -> "SIGABRT"
                                        7 -> "SIGBUS"
                                        8 -> "SIGFPE"
                                        9 -> "SIGKILL"
                                        11 -> "SIGSEGV"
                                        else -> null
                                    }
                                    val signalName = signal?.let { " ($it)" } ?: ""
                                    Occurrence(
                                        "exception", "fatal", false, "native-crash", "NativeCrash",
                                        "signal ${exit.status}$signalName", null, "os.exit", tags,
                                    )
                                }
                                else -> {
                                    // Other reportable kinds use the reason name, plus ":
                                    // description" when a trimmed description exists.
                                    val detail = description?.let { ": $it" } ?: ""
                                    Occurrence(
                                        "exception", "error", false, "os-exit", "OsExit",
                                        CrashHelpers.reasonName(exit.reason) + detail, null, "os.exit", tags,
                                    )
                                }
                            }
                        }
                        if (occurrence != null) {
                            // By default the exit is reported with the current build's device
                            // info.
                            var infoForReport = Telemetry.info
                            // Crashes from before the last update cannot be tied to the current build.
                            if (installedAt < 1L || installedAt >= exit.timestamp) {
                                // The exit's run supplies sha and build when it recorded a build
                                // above 0; otherwise sha is cleared and build set to 0.
                                infoForReport = if (run != null && run.build > 0L) {
                                    DeviceInfo.withShaAndBuild(infoForReport, run.sha, run.build)
                                } else {
                                    DeviceInfo.withShaAndBuild(infoForReport, null, 0L)
                                }
                            }
                            val finalOccurrence =
                                if (infoForReport.appBuild == 0L) {
                                    // A build of 0 marks the release as unknown in the tags.
                                    occurrence.copy(tags = occurrence.tags + ("release" to "unknown"))
                                } else {
                                    occurrence
                                }
                            // Each dispatched exit also counts toward v2exitSent.
                            dispatcher(finalOccurrence, infoForReport, run?.session, exit.timestamp)
                            incrementCounter(1, "v2exitSent")
                        }
                    }
                }
                // The watermark is only written when it advanced; sessions are saved even if
                // unchanged.
                if (currentSeen > lastSeen) prefs.edit().putLong("v2exitSeenAt", currentSeen).apply()
                saveSessions(sessions)
            } else {
                // Before API 30 no exit records exist, so the last run before this instance is
                // recorded once with an UNSUPPORTED outcome.
                val runs = CrashHelpers.parseEvents(prefs.getString("v2runs", null))
                val run = CrashHelpers.latestBefore(sessionStartedAt - 1L, runs)
                // The run's start time is compared with the watermark and then becomes the new
                // watermark, so each earlier run is recorded at most once.
                if (run != null && run.startedAt > prefs.getLong("v2exitSeenAt", 0L)) {
                    val type = CrashKind.UNSUPPORTED
                    incrementCounter(1, "v2exit.${type.tag}")
                    val sessions = loadSessions()
                    sessions.add(
                        JSONObject()
                            .put("sessionEpoch", run.session)
                            .put("startedAt", formatTimestamp(run.startedAt))
                            .put("outcome", type.outcome)
                            .put("consent", "unknown"),
                    )
                    saveSessions(sessions)
                    prefs.edit().putLong("v2exitSeenAt", run.startedAt).apply()
                }
            }
        }

        // v2 transport: series with occurrences not yet emitted are turned into queue events.
        // Building happens under the store lock; queue commits happen after it is released.
        if (transportState(now).v2) {
            // Event id is the timestamp in base 36 plus 16 random characters, e.g. 1000 ms gives
            // "rs" followed by 16 characters.
            val eventIdFor = { timestamp: Long -> "${timestamp.toString(36)}${randomId(16)}" }
            val pendingUploads = synchronized(seriesStore) {
                seriesStore.prune()
                val result = ArrayList<PendingEvent>()
                for (series in seriesStore.series.values) {
                    // Series without a stored payload cannot be re-emitted.
                    val raw = series.json ?: continue
                    // firstTimestamp counts occurrences and lastTimestamp holds that count at the
                    // last emit; when they are equal nothing is pending. Example: first=3, last=1
                    // means two suppressed occurrences wait.
                    if (series.firstTimestamp <= series.lastTimestamp) continue
                    // Series idle for more than 3 days are not flushed.
                    if (now - series.maxAt > 3L * 24 * 60 * 60_000L) continue
                    val json = try { JSONObject(raw) } catch (_: Exception) { continue }
                    // Emitting consumes a sequence number and marks the full count as emitted
                    // before the event is queued.
                    series.sequence += 1
                    series.lastTimestamp = series.firstTimestamp
                    // Reservation snapshot handed to the queue with the event: series id,
                    // sequence, cumulative count and window start.
                    val reservation = Series(
                        series.seriesId,
                        series.sequence,
                        series.firstTimestamp,
                        series.minAt,
                    )
                    // The flushed event gets a fresh id and the series' last occurrence time as
                    // its timestamp.
                    json.put("id", eventIdFor(series.maxAt)).put("ts", series.maxAt)
                    val v2s = JSONObject()
                        .put("id", series.seriesId)
                        .put("seq", series.sequence)
                        .put("cum", series.firstTimestamp)
                        .put("ws", series.minAt)
                    json.put("v2s", v2s)
                    // Breadcrumbs are dropped from re-emitted events.
                    json.remove("breadcrumbs")
                    result.add(PendingEvent(series.unit, json.toString(), reservation, series.maxAt))
                }
                // The store is written only when at least one series changed.
                if (result.isNotEmpty()) seriesStore.save()
                result
            }
            for (pending in pendingUploads) {
                // Priority for the queue comes from the stored event's level.
                val mapped = LogLevelParser.parseLevel(JSONObject(pending.json).optString("level"))
                queue.commitPending(pending.queue, pending.json, pending.series, mapped)
            }
        } else if (mode != EnforcementMode.OFF) {
            // Shadow or compatibility mode: nothing is sent, but the total pending occurrence
            // count is kept as a gauge counter.
            var displayed = 0L
            synchronized(seriesStore) {
                seriesStore.prune()
                for (series in seriesStore.series.values) {
                    displayed += (series.firstTimestamp - series.lastTimestamp).coerceAtLeast(0L)
                }
            }
            synchronized(countersV2) {
                // The gauge is capped at 100000 to fit an Int and is removed when nothing is
                // pending.
                if (displayed > 0L) countersV2["v2seriesPending"] = displayed.coerceAtMost(100_000L).toInt()
                else countersV2.remove("v2seriesPending")
            }
        }
    }

    /**
     * Adds count under the key; zero or negative counts are ignored so no empty keys appear.
     */
    fun incrementCounter(count: Int, key: String) {
        if (count <= 0) return
        synchronized(countersV2) {
            countersV2[key] = (countersV2[key] ?: 0) + count
        }
    }

    /**
     * Snapshot copy, so callers can read or send counters without holding the lock.
     */
    fun copyCounters(): HashMap<String, Int> = synchronized(countersV2) { HashMap(countersV2) }

    /**
     * Subtracts a previously sent snapshot, so increments made after the copy survive. Example:
     * snapshot 3, current 5 leaves 2; a result of 0 or below removes the key.
     */
    fun removeCounters(counters: Map<String, Int>) {
        synchronized(countersV2) {
            for ((name, count) in counters) {
                val remaining = (countersV2[name] ?: 0) - count
                if (remaining > 0) countersV2[name] = remaining else countersV2.remove(name)
            }
        }
    }

    /**
     * Records one emitted occurrence of fingerprint fp in its series, stores a trimmed payload for
     * later re-emission and writes the series reference into json as "v2s".
     */
    fun attachSeries(
        json: JSONObject,
        fp: String,
        unit: String,
        now: Long,
    ) {
        // An active test run id is added to the event tags, creating the tags object if needed.
        val testRun = currentTestRun(now)
        if (testRun != null) {
            val tags = json.optJSONObject("tags") ?: JSONObject().also { json.put("tags", it) }
            // Only add the marker below 10 tags, but always refresh an existing one.
            if (tags.length() < 10 || tags.has("testRun")) tags.put("testRun", testRun)
        }
        val appBuild = Telemetry.info.appBuild
        val payload = json.toString()
        val series = synchronized(seriesStore) {
            seriesStore.prune()
            // Series are keyed by fingerprint and app build, so a new build starts new series.
            val key = "$fp|$appBuild"
            val current = seriesStore.series[key]
            // An existing series is reused only if its last occurrence was at most 10 minutes ago;
            // otherwise a new series with a new store id replaces it.
            val series = if (
                current != null &&
                current.maxAt.let { last -> now - last <= 10L * 60_000L }
            ) {
                current
            } else {
                val created = MetricSeries(
                    key, seriesStore.newSeriesId(), 0, 0L, 0L, now, now, unit, null,
                )
                // Re-insert so the new series is last in insertion order.
                seriesStore.series.remove(key)
                seriesStore.series[key] = created
                created
            }
            // A direct emit bumps the sequence and the count and sets lastTimestamp equal to it,
            // so this occurrence is not pending for the flush in uploadPending.
            series.sequence += 1
            series.firstTimestamp += 1
            series.lastTimestamp = series.firstTimestamp
            series.maxAt = now
            series.unit = unit
            // The stored payload drops breadcrumbs and any previous v2s and is kept only if it is
            // at most 48 KiB in UTF-8; on oversize or parse failure the earlier stored payload
            // stays.
            val stored = try {
                val copy = JSONObject(payload)
                copy.remove("breadcrumbs")
                copy.remove("v2s")
                copy.toString().takeIf { utf8Length(it) <= 48 * 1024 }
            } catch (_: Exception) {
                null
            }
            if (stored != null) series.json = stored
            // touch and save happen while still holding the lock, so the file matches the
            // in-memory update.
            seriesStore.touch(now)
            seriesStore.save()
            // Snapshot taken under the lock so the v2s written below is consistent with the saved
            // series.
            Series(series.seriesId, series.sequence, series.firstTimestamp, series.minAt)
        }
        json.put("v2s", JSONObject().put("id", series.seriesId).put("seq", series.sequence).put("cum", series.cumulative).put("ws", series.windowStartMs))
    }

    /**
     * Counts an occurrence that was suppressed instead of sent. It raises the series count without
     * marking it emitted, so uploadPending or the shadow gauge picks it up later.
     */
    fun coalesceSeries(now: Long, fp: String) {
        var coalesced = false
        val appBuild = Telemetry.info.appBuild
        synchronized(seriesStore) {
            seriesStore.prune()
            // With no series for this key, the return leaves the whole function and no coalesce
            // counter is added.
            val series = seriesStore.series["$fp|$appBuild"] ?: return
            // Only series with a stored payload that were active within 3 days can absorb
            // occurrences.
            if (series.json != null && now - series.maxAt <= 3L * 24 * 60 * 60_000L) {
                val inactiveFor = now - series.maxAt
                // After more than 10 minutes of inactivity the series restarts with a new id and
                // zeroed counts. Example: after the reset the count becomes 1 and lastTimestamp
                // stays 0, so one occurrence is pending and is later flushed with sequence 1.
                if (inactiveFor > 10L * 60_000L) {
                    series.seriesId = seriesStore.newSeriesId()
                    series.sequence = 0
                    series.firstTimestamp = 0
                    series.lastTimestamp = 0
                    series.minAt = now
                }
                // Count the suppressed occurrence in the series.
                series.firstTimestamp += 1
                series.maxAt = now
                seriesStore.save()
                coalesced = true
            }
        }
        if (coalesced) incrementCounter(1, "v2coalesce")
    }

    /**
     * A policy value of OFF always wins; otherwise a forced mode replaces the policy value.
     */
    fun resolveMode(now: Long): EnforcementMode {
        val policy = readFlag(policyDocument, "telemetryV2.android", now)
        if (policy == EnforcementMode.OFF) return EnforcementMode.OFF
        return forcedMode ?: policy
    }

    /**
     * True only when the policy's expiresAt parses to a time after now.
     */
    fun isPolicyActive(now: Long): Boolean =
        policyDocument?.optString("expiresAt")?.let(::parseTimestamp)?.let { it > now } == true

    /**
     * Replaces the cached policy and persists it; clearing it also resets the fetch timer, so the
     * next uploadPending may refetch at once.
     */
    fun setPolicy(document: JSONObject?) {
        policyDocument = document
        if (document == null) lastPolicyFetchAt = 0L
        prefs.edit().also { editor ->
            if (document == null) editor.remove("v2policy") else editor.putString("v2policy", document.toString())
        }.apply()
    }

    /**
     * The run id is trimmed and must match batchIdPattern (3 to 64 allowed characters); anything
     * else clears the marker. A valid id expires 6 hours after now. commit writes synchronously.
     */
    fun setTestRun(now: Long, runId: String?) {
        val safe = runId?.trim()?.takeIf(batchIdPattern::matches)
        prefs.edit().also { editor ->
            if (safe == null) editor.remove("testRun").remove("testRunUntil")
            else editor.putString("testRun", safe)
                .putLong("testRunUntil", now + 6L * 60 * 60 * 1000)
        }.commit()
    }

    /**
     * Sends one queue batch as a v2 request and returns V2Skipped, or V2Sent with the records not
     * sent and an optional pause time. Files of sent records are deleted when removed by the plan
     * and renamed back into the queue otherwise.
     */
    fun sendBatch(batch: ReportBatch, endpointBase: String, now: Long): UploadResult {
        val state = transportState(now)
        if (!state.v2) return V2Skipped

        val eventIndices = ArrayList<Int>()
        val events = ArrayList<JSONObject>()
        val testRun = currentTestRun(now)
        // Each cached event must parse, convert, have an id and fit 48 KiB; failures are skipped
        // here and returned below as deferred records.
        for ((index, cached) in batch.cachedEvents.withIndex()) {
            val source = try { JSONObject(cached) } catch (_: Exception) { null }
            val event = if (source != null) buildEventPayload(source, testRun) else null
            // Skipping events without an id keeps every id in sentFiles non-null, which the !! in
            // reservedIds relies on.
            if (event == null || batch.ids.getOrNull(index) == null) continue
            if (utf8Length(event.toString()) > 48 * 1024) continue
            eventIndices.add(index)
            events.add(event)
        }
        if (eventIndices.isEmpty()) return V2Skipped

        val sessions = loadSessions()
        val counters = copyCounters()
        val payloadCounters = HashMap<String, Int>()
        // Only counters listed in counterAliases are sent, under their wire names.
        for ((name, count) in counters) {
            val alias = counterAliases[name] ?: continue
            payloadCounters[alias] = (payloadCounters[alias] ?: 0) + count
        }

        val batchId = "bat_${randomId(16)}"
        val info = Telemetry.info
        var eventCount = events.size
        var includeSessions = sessions.isNotEmpty()
        // Rebuilds the request from the current eventCount and includeSessions, so the size loop
        // can shrink it. The region label is picked from batch.destination.
        fun buildRequest(): JSONObject {
            val scopedEvents = events.take(eventCount)
            return buildBatchPayload(
                batchId,
                now,
                info,
                batch.destination,
                if (batch.destination == "telemetry-ru.example") "yc" else "aws",
                scopedEvents,
                if (includeSessions) sessions else emptyList(),
                payloadCounters,
            )
        }
        var request = buildRequest()
        // Shrinks until the request is at most 64 KiB: first sessions are dropped, then eventCount
        // is halved rounding up. Example with 10 events: 5, 3, 2, 1. At one event without sessions
        // the loop stops even if still too large.
        while ((utf8Length(request.toString()) > 64 * 1024) && (includeSessions || eventCount > 1)) {
            // Drop the session summaries first, then halve the events until the request fits.
            if (includeSessions) includeSessions = false else eventCount = ((eventCount + 1) / 2)
            request = buildRequest()
        }
        // Events cut by the size loop are returned to the queue via restoreBatch, while records
        // that never became events are returned to the caller.
        val sentEventOffsets = eventIndices.take(eventCount)
        val deferredMappings = eventIndices.drop(eventCount)
        if (deferredMappings.isNotEmpty()) queue.restoreBatch(subsetV2Batch(batch, deferredMappings))
        val deferredRecords = (batch.cachedEvents.indices).filter { it !in eventIndices }
            .takeIf { it.isNotEmpty() }
            ?.let { subsetV2Batch(batch, it) }
        val sentFiles = subsetV2Batch(batch, sentEventOffsets)

        val response = transport.performRequest(
            "POST",
            "$endpointBase/v2",
            request.toString(),
        )
        val receipt = transport.lastResponse.get()?.let {
            try { JSONObject(it) } catch (_: Exception) { null }
        }
        // Attempt number drives exponential backoff and is persisted across calls.
        val attempt = prefs.getInt("v2attempt", 0)
        val reservedIds = sentFiles.ids.map { it!! }
        val jitter = random.nextDouble()
        // Retry-After header, capped at one hour.
        val retryAfterMs = response.retryAfterSec
            ?.takeIf { it > 0 }
            ?.coerceAtMost(3_600L)
            ?.times(1_000L)
        val plan: SendPlan = when (response.status) {
            // Endpoint without v2 support: nothing is removed, all ids are retried, and the plan
            // requests a downgrade to v1.
            404, 405 -> SendPlan(
                remove = emptyList(),
                retryIds = reservedIds,
                pauseUntilEpochMs = null,
                permanentRejectedByCode = emptyMap(),
                downgradeToV1 = true,
            )
            // A 400 removes every sent record and counts them all as permanent "schema"
            // rejections.
            400 -> SendPlan(
                remove = reservedIds,
                retryIds = emptyList(),
                pauseUntilEpochMs = null,
                permanentRejectedByCode =
                    if (reservedIds.isNotEmpty()) mapOf("schema" to reservedIds.size) else emptyMap(),
            )
            // Gone: retry after Retry-After or a default, capped at 24 hours.
            410 -> createBatch(
                reservedIds,
                now,
                minOf(retryAfterMs ?: 24L * 60 * 60 * 1000, 24L * 60 * 60 * 1000),
            )
            // Throttled or unavailable: Retry-After if given, otherwise jittered backoff.
            429, 503 -> createBatch(
                reservedIds,
                now,
                retryAfterMs ?: computeBackoff(jitter, attempt),
            )
            in 200..299 -> {
                val version = (receipt?.opt("v") as? Number)?.toDouble()
                // A receipt is trusted only with v equal to 2, a matching batchId and the three id
                // arrays; otherwise the whole batch is retried with backoff.
                val validReceipt = receipt?.takeIf {
                    version == 2.0 &&
                        it.opt("batchId") == batchId &&
                        it.opt("acceptedIds") is JSONArray &&
                        it.opt("duplicateIds") is JSONArray &&
                        it.opt("rejected") is JSONArray
                }
                if (validReceipt == null) {
                    createBatch(reservedIds, now, computeBackoff(jitter, attempt))
                } else {
                    val reserved = reservedIds.toHashSet()
                    val accepted = HashSet<String>()
                    val rejectedByCode = LinkedHashMap<String, Int>()
                    val retry = HashSet<String>()
                    // Accepted and duplicate ids count as delivered, but only ids reserved in this
                    // batch are taken.
                    for (name in listOf("acceptedIds", "duplicateIds")) {
                        val values = validReceipt.getJSONArray(name)
                        for (index in 0 until values.length()) {
                            val id = values.opt(index) as? String ?: continue
                            if (id in reserved) accepted.add(id)
                        }
                    }
                    val rejected = validReceipt.getJSONArray("rejected")
                    for (index in 0 until rejected.length()) {
                        val descriptor = rejected.optJSONObject(index) ?: continue
                        val id = descriptor.opt("id") as? String ?: continue
                        // Rejections for unknown or already accepted ids are ignored;
                        // non-retryable rejections are removed like accepted ones and counted per
                        // code, defaulting to "schema".
                        if (id !in reserved || id in accepted) continue
                        if (descriptor.optBoolean("retryable", false)) retry.add(id)
                        else {
                            accepted.add(id)
                            val code = descriptor.optString("code", "schema")
                            rejectedByCode[code] = (rejectedByCode[code] ?: 0) + 1
                        }
                    }
                    // Reserved ids the receipt does not mention at all are retried.
                    for (id in reservedIds) if (id !in accepted) retry.add(id)
                    val retryIds = reservedIds.filter { it in retry }
                    val receiptRetryAfter = (validReceipt.opt("retryAfterSec") as? Number)
                        ?.toLong()
                        ?.takeIf { it > 0L }
                    // A pause is set only when something will be retried: the receipt's
                    // retryAfterSec capped at 3600 s, or backoff, added to now.
                    val pauseUntil = if (retryIds.isEmpty()) {
                        null
                    } else {
                        val delay = if (receiptRetryAfter != null) {
                            minOf(receiptRetryAfter, 3_600L) * 1_000L
                        } else {
                            computeBackoff(jitter, attempt)
                        }
                        delay + now
                    }
                    SendPlan(
                        remove = reservedIds.filter { it in accepted },
                        retryIds = retryIds,
                        pauseUntilEpochMs = pauseUntil,
                        permanentRejectedByCode = rejectedByCode,
                        degraded = (validReceipt.optJSONArray("degraded")?.let { values ->
                            (0 until values.length()).mapNotNull { values.opt(it) as? String }
                        })?.takeIf { it.isNotEmpty() },
                    )
                }
            }
            else -> createBatch(reservedIds, now, computeBackoff(jitter, attempt))
        }

        if (debugLogging) {
            Log.i(
                "AcmeTelemetry",
                "v2 sent ${sentFiles.ids.size} → $endpointBase/v2: HTTP ${response.status}" +
                    " remove=${plan.remove.size} retry=${plan.retryIds.size}",
            )
        }

        val removeSet = plan.remove.toSet()
        // Files pair with ids by index; a file is deleted only when its id is in remove, else it
        // is renamed back into queueDir without its ".sending." prefix.
        for ((index, diskFile) in sentFiles.files.withIndex()) {
            val id = sentFiles.ids.getOrNull(index)
            if (id != null && id in removeSet) {
                diskFile.delete()
            } else {
                diskFile.renameTo(File(queue.queueDir, diskFile.name.substringAfter(".sending.")))
            }
        }

        plan.permanentRejectedByCode.values.sum().takeIf { it > 0 }?.let {
            incrementCounter(it, "v2permanentRejected")
        }
        // The downgrade blocks v2 for 6 hours through transportState; counters, sessions and the
        // attempt stay untouched.
        if (plan.downgradeToV1) {
            prefs.edit().putLong("v2downgradeUntil", now + 6L * 60 * 60 * 1000).apply()
            return V2Sent(deferredRecords, null)
        }
        // After a 2xx with a receipt that removed something, the sent counter snapshot is
        // subtracted, sent sessions are cleared and the attempt resets.
        if (response.status in 200..299 && receipt != null && plan.remove.isNotEmpty()) {
            removeCounters(
                counters.filterKeys { it in counterAliases },
            )
            if (includeSessions) saveSessions(emptyList())
            prefs.edit().putInt("v2attempt", 0).apply()
        } else if (plan.retryIds.isNotEmpty()) {
            // Otherwise any retry raises the attempt, capped at 20.
            prefs.edit().putInt("v2attempt", (attempt + 1).coerceAtMost(20)).apply()
        }
        plan.degraded
            ?.let { Log.i("AcmeTelemetry", "v2 receipt degraded: ${it.joinToString()}") }
        return V2Sent(deferredRecords, plan.pauseUntilEpochMs)
    }

    /**
     * The test run id counts only before testRunUntil and when non-empty.
     */
    fun currentTestRun(now: Long): String? =
        if (now < prefs.getLong("testRunUntil", 0L)) {
            prefs.getString("testRun", null)?.takeIf { it.isNotEmpty() }
        } else {
            null
        }

    /**
     * v2 is used only when the contract, ingest and android flags are all ENFORCE and no downgrade
     * window is open. Any OFF gives "off", any other non-ENFORCE gives "shadow", and an open
     * window gives "receiver-without-v2".
     */
    fun transportState(now: Long): TransportPlan {
        val compatibilityUntil = prefs.getLong("v2downgradeUntil", 0L)
        val modes = listOf("telemetryV2.contract", "telemetryV2.ingest", "telemetryV2.android")
            .map { flag -> readFlag(policyDocument, flag, now) }
        val blocked = modes.firstOrNull { it != EnforcementMode.ENFORCE }
        if (blocked != null) {
            return if (modes.contains(EnforcementMode.OFF)) {
                TransportPlan(false, false, "off")
            } else TransportPlan(false, true, "shadow")
        }
        return if (compatibilityUntil > now) {
            TransportPlan(false, true, "receiver-without-v2")
        } else {
            TransportPlan(true, false, "enforce")
        }
    }

    /**
     * Keeps only the first 20 summaries.
     */
    fun saveSessions(sessions: List<JSONObject>) {
        prefs.edit().putString("v2sessions", JSONArray(sessions.take(20)).toString()).apply()
    }

    /**
     * Entries that are not JSON objects are skipped; unparsable JSON yields an empty list.
     */
    fun loadSessions(): ArrayList<JSONObject> = try {
        val array = JSONArray(prefs.getString("v2sessions", "[]"))
        val sessions = ArrayList<JSONObject>()
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.let { sessions.add(it) }
        }
        ArrayList(sessions)
    } catch (_: Exception) {
        ArrayList()
    }

    /** Stores this process run, keeping the 12 most recent runs. */
    fun recordRun() {
        // Adds this run to the stored runs, newest first; a null sha is stored as an empty string.
        val sessionId = Telemetry.sessionId
        val info = Telemetry.info
        val runs = CrashHelpers.parseEvents(prefs.getString("v2runs", null))
        val kept = (listOf(AppRun(sessionStartedAt, info.appBuild, info.sha, sessionId)) + runs)
            .sortedWith(compareByDescending<AppRun> { it.startedAt })
            .take(12)
        val editor = prefs.edit()
        val array = JSONArray()
        for (run in kept) {
            array.put(
                JSONObject()
                    .put("t", run.startedAt)
                    .put("b", run.build)
                    .put("s", run.sha ?: "")
                    .put("e", run.session),
            )
        }
        editor.putString("v2runs", array.toString()).apply()
    }

    /**
     * Each character is drawn uniformly from the 36 lowercase letters and digits using
     * SecureRandom.
     */
    fun randomId(length: Int): String {
        val chars = CharArray(length)
        for (index in 0 until length) {
            chars[index] = "0123456789abcdefghijklmnopqrstuvwxyz"[random.nextInt(36)]
        }
        return String(chars)
    }

    /**
     * Reads this package's exit records (pid 0 and maxNum 0 ask for all of them), keeps those for
     * this process name or the package name, and maps each to a CrashRecord.
     */
    fun collectExitReasons(): List<CrashRecord> {
        if (Build.VERSION.SDK_INT < 30) return emptyList()
        return try {
            val activityManager = appContext.getSystemService("activity") as ActivityManager
            val ownProcess = processName ?: appContext.packageName
            activityManager.getHistoricalProcessExitReasons(appContext.packageName, 0, 0)
                .filter { it.processName == ownProcess }
                .map { exitInfo ->
                    val trace = if (exitInfo.reason == ApplicationExitInfo.REASON_ANR) {
                        try {
                            exitInfo.traceInputStream?.use { stream ->
                                // Read at most 512 KiB of the ANR trace.
                                val output = ByteArrayOutputStream()
                                val buffer = ByteArray(8192)
                                // minOf trims the last write so the output never exceeds the cap,
                                // even when a read returns a full buffer.
                                while (output.size() < 524_288) {
                                    val read = stream.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, minOf(read, 524_288 - output.size()))
                                }
                                String(output.toByteArray(), Charsets.UTF_8)
                            }
                        } catch (_: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    // Descriptions are sanitized and cut to 300 before leaving this method.
                    val description = exitInfo.description?.let { PiiRedactor.truncate(300, PiiRedactor.sanitizeString(it)) }
                    CrashRecord(
                        exitInfo.reason,
                        exitInfo.status,
                        exitInfo.timestamp,
                        exitInfo.importance,
                        description,
                        exitInfo.rss,
                        CrashHelpers.extractMainStack(trace),
                    )
                }
        } catch (e: Exception) {
            // Only the exception class name is logged; any failure yields no records.
            Log.w("AcmeTelemetry", "exit reasons: " + e.javaClass.simpleName)
            emptyList()
        }
    }

    /**
     * One-line diagnostic of transport, mode, forced mode, policy freshness, series count, test
     * run and counters; it also prunes the series store.
     */
    fun statusLine(now: Long): String {
        val state = transportState(now)
        val transportName = if (state.v2) "v2" else "v1"
        val mode = resolveMode(now)
        val build: Any = forcedMode ?: "-"
        val policy = if (isPolicyActive(now)) "fresh" else "stale"
        val seriesCount = synchronized(seriesStore) {
            seriesStore.prune()
            seriesStore.series.size
        }
        val testRun = currentTestRun(now) ?: "-"
        val counters = copyCounters()
        return "v2 transport=$transportName(${state.reason}) android=$mode build=$build" +
            " policy=$policy series=$seriesCount testRun=$testRun counters=$counters"
    }

    /** Converts a cached v1 exception event into a scrubbed v2 event, or null if it does not qualify. */
    private fun buildEventPayload(source: JSONObject, testRun: String?): JSONObject? {
        // Series reference from "v2s" is used only with a token-shaped id, seq of at least 1 and
        // cum of at least 1; a missing ws falls back to the event ts.
        val seriesJson = source.optJSONObject("v2s")
        val reservation = if (seriesJson != null) {
            val seriesId = seriesJson.optString("id")
            if (TOKEN_PATTERN.matches(seriesId)) {
                val sequence = seriesJson.optInt("seq", 0)
                val cumulative = seriesJson.optLong("cum", 0L)
                if (sequence >= 1 && cumulative >= 1L) {
                    Series(seriesId, sequence, cumulative, seriesJson.optLong("ws", source.optLong("ts")))
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // Only exception events with a token-shaped id and a positive ts are converted; anything
        // else returns null.
        if (source.optString("kind") != "exception") return null
        val eventId = source.optString("id")
        if (!TOKEN_PATTERN.matches(eventId)) return null
        val occurredAt = source.optLong("ts", 0L).takeIf { it > 0L } ?: return null

        val error = source.optJSONObject("error")
        val sample = JSONObject()
        error?.optString("name")?.takeIf { it.isNotEmpty() }?.let { sample.put("errorClass", truncateUtf8(200, it)) }
        error?.optString("message")?.takeIf { it.isNotEmpty() }?.let { sample.put("message", it) }
        val stack = error?.optString("stack")
        val frames = JSONArray()
        if (!stack.isNullOrEmpty()) {
            // At most 50 stack lines that match STACK_FRAME_PATTERN become frames; group 1 is the
            // function and group 2 the file part.
            for (line in stack.split('\n')) {
                if (frames.length() >= 50) break
                val match = STACK_FRAME_PATTERN.find(line) ?: continue
                val function = match.groupValues[1]
                var file = match.groupValues[2]
                val frame = JSONObject().put("function", truncateUtf8(256, function))
                val colon = file.indexOf(':')
                val lineNumber = if (colon > 0) file.substring(colon + 1).toLongOrNull() else null
                if (lineNumber != null) file = file.substring(0, colon)
                if (file.isNotEmpty() && file != "Unknown Source") frame.put("sourceId", truncateUtf8(256, file))
                if (lineNumber != null && lineNumber >= 0L) frame.put("line", lineNumber)
                frames.put(frame)
            }
        }
        sample.put("frames", frames)
        source.optJSONObject("tags")?.optString("code")?.takeIf { it.isNotEmpty() }?.let { sample.put("code", it) }

        val payload = JSONObject()
            .put("eventId", eventId)
            .put("occurredAt", formatTimestamp(occurredAt))
            .put("kind", "exception")
            .put("priority", LogLevelParser.parseLevel(source.optString("level")).wire)
        // Known v1 mechanisms map to wire names, e.g. "uncaught" to "java-crash" and "anr" to
        // "hang"; other values fall to the else branch.
        val mechanism = when (source.optString("mechanism")) {
            "os-exit" -> "os-exit"
            "uncaught" -> "java-crash"
            "anr" -> "hang"
            "native-crash" -> "native-crash"
            else -> if (source.optString("kind") == "http") "http" else "explicit"
        }
        payload.put("mechanism", mechanism)
            .put("handled", source.optBoolean("handled", true))
            .put("sample", sample)
        // sessionEpoch is sent only when token-shaped; seq is copied whenever present.
        source.optJSONObject("session")?.let { session ->
            session.optString("id").takeIf(TOKEN_PATTERN::matches)?.let { payload.put("sessionEpoch", it) }
            if (session.has("seq")) payload.put("seq", session.optInt("seq"))
        }
        // The fingerprint is sent only if it matches HEX16_PATTERN, with version 1.
        source.optString("fp").takeIf(HEX16_PATTERN::matches)?.let {
            payload.put("fingerprint", JSONObject().put("version", 1).put("value", it))
        }
        if (reservation != null) {
            payload.put(
                "occurrences",
                JSONObject()
                    .put("seriesId", reservation.seriesId)
                    .put("sequence", reservation.sequence)
                    .put("cumulative", reservation.cumulative)
                    .put("windowStart", formatTimestamp(reservation.windowStartMs)),
            )
        }
        val context = JSONObject()
        source.optJSONObject("page")?.optString("route")?.takeIf { it.isNotEmpty() }?.let {
            context.put("routeTemplate", it)
        }
        source.optJSONObject("tags")?.optString("where")?.takeIf { it.isNotEmpty() }?.let {
            context.put("operation", it)
        }
        if (context.length() > 0) payload.put("context", context)
        source.optJSONObject("user")?.optString("sc")?.takeIf { it.isNotEmpty() }?.let {
            payload.put("support", JSONObject().put("sc", it))
        }
        // An active test run takes precedence over a testRun tag stored on the event, and is cut
        // to 64 bytes.
        val runId = testRun ?: source.optJSONObject("tags")?.optString("testRun")?.takeIf { it.isNotEmpty() }
        if (runId != null) payload.put("provenance", JSONObject().put("testRunId", truncateUtf8(64, runId)))

        // Scrub a copy of the finished payload.
        val result = JSONObject(payload.toString())
        // Message is sanitized and cut to 2048, code to 100.
        result.optJSONObject("sample")?.let { scrubbed ->
            (scrubbed.opt("message") as? String)?.let {
                scrubbed.put("message", truncateUtf8(2048, PiiRedactor.sanitizeString(it)))
            }
            (scrubbed.opt("code") as? String)?.let {
                scrubbed.put("code", truncateUtf8(100, PiiRedactor.sanitizeString(it)))
            }
            // Frames are rebuilt with only known fields: source paths get text and path redaction,
            // lines and columns must be whole numbers, and inApp must be a boolean.
            scrubbed.optJSONArray("frames")?.let { rawFrames ->
                val cleaned = JSONArray()
                for (index in 0 until minOf(rawFrames.length(), 50)) {
                    val frame = rawFrames.optJSONObject(index) ?: continue
                    val out = JSONObject()
                    optBoundedString(frame, "sourceId")?.let {
                        val scrubbedSource = PiiRedactor.redactText(it, true)
                        out.put("sourceId", truncateUtf8(256, redactPath(PiiRedactor.SIP_URI_RX.replace(scrubbedSource, "[phone]"))))
                    }
                    optBoundedString(frame, "module")?.let {
                        out.put("module", truncateUtf8(256, redactPath(it)))
                    }
                    optBoundedString(frame, "function")?.let { out.put("function", it) }
                    frame.optWholeLong("line")?.let { out.put("line", it.toLong()) }
                    frame.optWholeLong("column")?.let { out.put("column", it.toLong()) }
                    if (frame.opt("inApp") is Boolean) out.put("inApp", frame.getBoolean("inApp"))
                    // Frames left without any field are dropped.
                    if (out.length() != 0) cleaned.put(out)
                }
                scrubbed.put("frames", cleaned)
            }
        }
        // Every string value in context is sanitized and cut to 200.
        result.optJSONObject("context")?.let { scrubbed ->
            for (key in scrubbed.keys().asSequence().toList()) {
                (scrubbed.opt(key) as? String)?.let {
                    scrubbed.put(key, truncateUtf8(200, PiiRedactor.sanitizeString(it)))
                }
            }
        }
        // These provenance keys are always stripped from the output.
        result.optJSONObject("provenance")?.let {
            it.remove("test")
            it.remove("originTrust")
        }
        return result
    }

    companion object {
        /**
         * Shape required for test run ids in setTestRun.
         */
        val batchIdPattern = Regex("^[A-Za-z0-9:._-]{3,64}$")

        /** Counters reported in the v2 batch, mapped to their wire names. */
        val counterAliases = mapOf(
            "v2coalesce" to "coalesced",
            "v2queueEvicted" to "queueEvicted",
            "v2queueExpired" to "queueExpired",
            "v2permanentRejected" to "permanentRejected",
        )

        /**
         * Builds a batch from the given indices in their order, taking the event, file and id at
         * each index; a missing id becomes null.
         */
        @JvmStatic
        fun subsetV2Batch(batch: ReportBatch, indices: List<Int>): ReportBatch =
            ReportBatch(
                batch.destination,
                indices.map { batch.cachedEvents[it] },
                indices.map { batch.files[it] },
                indices.map { batch.ids.getOrNull(it) },
            )
    }
}
