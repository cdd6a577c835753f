/*
 * Collects and sends user bug reports. A shake, or a direct captureReport call, gathers
 * accessibility nodes, a hit-tested target, the top dialog label, screen, device and size
 * descriptions, a background logcat read and a screenshot, and hands them to a ScreenshotHandler
 * along with the slot callback for the resulting PendingReport. sendReport then turns a report and
 * the user's text into gzip attachments and a redacted JSON event, checks the persisted rate
 * limit, and queues a BugUploadTask on Telemetry's executor. updateShakeListener registers or
 * removes the accelerometer listener as the activity count, the shake preference and isActive()
 * change.
 */
package app.telemetry

import app.ui.screen.ActivityAction
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import app.ui2.BugRateLimiter
import app.ui2.ScreenJsonWriter
import util.BoundedQueue
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal object BugReporter {

    /**
     * Must be assigned before updateShakeListener runs, which reads the sensor service from it.
     */
    lateinit var app: Application
    /**
     * Holds the "shake" switch, which is read with a default of true.
     */
    lateinit var prefs: SharedPreferences

    var activityRef: WeakReference<Activity>? = null


    /**
     * Only whether it is above zero matters here, because updateShakeListener keeps the sensor
     * registered only while it is.
     */
    var activityCount = 0

    /**
     * Volatile; gates addStep and updateShakeListener, and together with Telemetry's upload switch
     * it forms isActive.
     */
    @Volatile
    var enabled = false
    /**
     * Mirrors whether shakeListener is registered, so updateShakeListener touches the
     * SensorManager only when the wanted state differs.
     */
    var shakeListening = false


    /**
     * A single thread created on first use, so logcat reads for successive captures run one after
     * another.
     */
    val executorLazy = lazy { Executors.newSingleThreadExecutor() }
    /**
     * Keeps at most 30 steps; sendReport copies it under its own lock when a report carries no
     * step list of its own.
     */
    val steps = BoundedQueue<BugStep>(30)
    val weakRefMap = WeakHashMap<Any, Boolean>()
    val activityTracker = ActivityTracker.bugReportCallbacks
    val shakeListener = ShakeDetector()
    val reportSink = RetryPolicy()
    /**
     * Set when a capture starts and cleared here only if the capture throws; while it is true,
     * onShake ignores further shakes.
     */
    var capturing = false


    /**
     * Volatile; deleteReport clears it only when it is the very object being deleted.
     */
    @Volatile
    var pendingReport: PendingReport? = null
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Ignores shakes while inactive, mid-capture or when the activity is finishing. The haptic
     * pulse overrides the view's haptic setting, and any failure of it is swallowed so the capture
     * still runs; hit carries the x and y used for hit testing.
     */
    fun onShake(activity: Activity, hit: FloatArray?) {
        if (!isActive() || capturing || activity.isFinishing) return
        try {
            activity.window?.decorView
                ?.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING,
                )
        } catch (_: Throwable) {}
        captureReport(activity, hit, ActivityAction(7, activity))
    }

    /**
     * Each gathering step is wrapped so that its failure leaves that part null, or an empty node
     * list, instead of aborting the capture. Only an exception outside these wrappers, such as
     * from captureScreenshot, resets capturing and logs a warning. The id is derived from the same
     * timestamp that is passed to the handler.
     */
    fun captureReport(activity: Activity, hit: FloatArray?, slot: (PendingReport) -> Unit) {
        capturing = true
        val ts = System.currentTimeMillis()
        val id = IdGenerator.newId(ts)
        try {
            val roots = AccessibilityTree.getWindowViews(activity)
            val budget = Budget()
            val nodes = try {
                AccessibilityTree.describeWindows(activity, roots, budget)
            } catch (_: Throwable) {
                null
            } ?: emptyList()
            val decor = activity.window?.decorView
            var view: BugTarget? = null
            // Hit testing runs only when both the point and the decor view exist. The element it
            // reports wins; otherwise the best matching view, then the best class match, is turned
            // into element info.
            if (hit != null && decor != null) try {
                val ref = Ref.ObjectRef<BugTarget?>()
                val bestView = Ref.ObjectRef<View?>()
                val bestClass = Ref.ObjectRef<View?>()
                AccessibilityTree.hitTestInto(hit[0], hit[1], bestClass, bestView, ref, decor)
                view = ref.element ?: (bestView.element ?: bestClass.element)?.let(AccessibilityTree::buildElementInfo)
            } catch (_: Throwable) {}

            val modal = try {
                AccessibilityTree.findTopDialogLabel(activity, roots)
            } catch (_: Throwable) {
                null
            }
            val screen = try {
                AccessibilityTree.describeScreen(activity)
            } catch (_: Throwable) {
                null
            }
            val device = try {
                AccessibilityTree.collectDeviceState(activity)
            } catch (_: Throwable) {
                null
            }
            val screenSize = try {
                AccessibilityTree.describeScreenSize(activity)
            } catch (_: Throwable) {
                null
            }
            // Logcat is read off the calling thread; the Future is passed along, and sendReport
            // waits for it for at most 4 seconds.
            val logcat = try {
                executor().submit(ProbeCallable())
            } catch (_: Throwable) {
                null
            }
            // The screenshot file is named by the report id, inside a subfolder of the cache
            // directory.
            val file = File(activity.cacheDir, "lanmevia-bug/$id.jpg")
            AccessibilityTree.captureScreenshot(
                activity, roots, file,
                ScreenshotHandler(slot, id, ts, activity, view, modal, screenSize, nodes, budget, screen, device, logcat),
            )
        } catch (t: Throwable) {
            capturing = false
            Log.w("LanmeviaTelemetry", "bug reporter: capture failed ${t::class.java.simpleName}")
        }
    }

    /**
     * Accepts null; deleting the file is best effort.
     */
    fun deleteReport(report: PendingReport?) {
        if (report == null) return
        try { report.screenshot?.delete() } catch (_: Throwable) {}
        if (pendingReport === report) pendingReport = null
    }

    fun isActive(): Boolean = enabled && Telemetry.isUploadEnabled()
    fun executor(): ExecutorService = executorLazy.value

    /**
     * Steps are dropped while disabled. When mirrorToTelemetry is set, the crumb is also recorded
     * as a Telemetry breadcrumb under the step's type.
     */
    fun addStep(step: BugStep, mirrorToTelemetry: Boolean) {
        if (!enabled) return
        steps.add(step)
        if (mirrorToTelemetry) Telemetry.breadcrumb(step.type, step.crumb)
    }

    /**
     * Returns OFF when uploads are off or the event cannot be trimmed, LIMIT when the rate limiter
     * refuses, QUEUED when the network reports unavailable, and OK otherwise. Attachments and the
     * BugInput are built before these checks, so the screenshot is read and the logs are awaited
     * even when the report is then refused. A null report is allowed.
     */
    fun sendReport(
        report: PendingReport?,
        text: String,
        isIdea: Boolean,
        expected: String?,
        target: BugTarget?,
        includeShot: Boolean,
        includeState: Boolean,
        includeSteps: Boolean,
        includeLogs: Boolean,
        userId: String?,
        idempotencyToken: String?,
    ): Decision {
        // An insertion-ordered map keyed by "shot" and "state"; which keys are present sets the
        // shot and state flags of BugInput.
        val attachments = LinkedHashMap<String, ByteArray>()
        val screenshot = report?.screenshot
        if (includeShot && screenshot != null && screenshot.isFile) try {
            attachments["shot"] = screenshot.readBytes()
        } catch (_: Throwable) {}
        // Uses the report's pending logcat Future when there is one, else reads logcat
        // synchronously; a timeout or failure yields no log lines.
        val logcatLines = if (!includeLogs) null else try {
            if (report?.logcatFuture != null) report.logcatFuture.get(4, TimeUnit.SECONDS) else AccessibilityTree.readLogcat()
        } catch (_: Throwable) {
            null
        }

        // State payloads above 768 KiB are dropped; a second attempt leaves out the log lines.
        var payload = if (includeState && report != null || logcatLines != null) {
            buildStatePayload(report, includeState, logcatLines, logcatLines != null)
        } else null
        if ((payload?.size ?: 0) > 786432) payload = null
        // The retry happens only when state was asked for; a log-only payload that fails or is too
        // large is simply omitted.
        if (payload == null && logcatLines != null && includeState) {
            payload = buildStatePayload(report, includeState, logcatLines, withLog = false)
            if ((payload?.size ?: 0) > 786432) payload = null
        }
        if (payload != null) attachments["state"] = payload

        // An upload key exists only when something is to be uploaded: 32 characters, each picked
        // by secure random from a 64-symbol alphabet.
        var uploadKey: String? = null
        if (attachments.isNotEmpty()) {
            val sb = StringBuilder(32)
            repeat(32) {
                sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-"[IdGenerator.secureRandom.nextInt(64)])
            }
            uploadKey = sb.toString()
        }

        // The id comes from the report's own id first, then the caller's idempotency token, then a
        // new id made from the current time.
        val reportId = report?.id ?: idempotencyToken ?: IdGenerator.newId(System.currentTimeMillis())
        val requestKind = if (isIdea) "idea" else null
        // Steps frozen in the report take precedence; otherwise the live queue is copied under its
        // lock.
        val stepList = if (!includeSteps) null else report?.steps ?: synchronized(steps) { steps.items.toList() }
        val input = BugInput(
            reportId,
            text, requestKind, expected, target,
            null, report?.modal, report?.view,
            stepList,
            attachments.containsKey("shot"), attachments.containsKey("state"), uploadKey,
        )

        if (!Telemetry.isUploadEnabled()) return Decision.OFF
        val now = System.currentTimeMillis()
        // The limiter state is a string in Telemetry's prefs. It is read under the Telemetry lock
        // and written back afterwards with apply, only when the report is allowed.
        val (allowed, rateState) = synchronized(Telemetry) {
            BugRateLimiter.check(now, Telemetry.prefs.getString("bugRate", null))
        }
        if (!allowed) return Decision.LIMIT
        Telemetry.prefs.edit().putString("bugRate", rateState).apply()
        val domain = Telemetry.resolveDomain()
        val message = EventEncoder.sanitizeEvent(EventEncoder.parseBugReport(text))
        val fingerprint = EventEncoder.computeFingerprint(Telemetry.info.app, message)
        // Log breadcrumbs are attached only when steps were requested.
        val crumbs = if (stepList == null) emptyList() else synchronized(Telemetry.logBuffer) { Telemetry.logBuffer.toList() }
        // Incremented under the Telemetry lock, so concurrent events get distinct sequence
        // numbers.
        val seq = synchronized(Telemetry) { ++Telemetry.eventCounter }
        val info = Telemetry.info
        val eventId = Telemetry.newEventId(now)
        val sessionId = Telemetry.sessionId
        // A caller-supplied user id wins after normalisation; otherwise Telemetry resolves one.
        val user = EventEncoder.normalizeUserId(userId) ?: Telemetry.resolveUserId()
        val locale = Locale.getDefault().toLanguageTag()
        val timeZone = TimeZone.getDefault().id
        val online = Telemetry.isNetworkAvailable()
        val event = EventEncoder.buildEventJson(
            info, EventEncoder.sanitizeEvent(EventEncoder.parseBugReport(text)), fingerprint, domain, eventId, now,
            sessionId, seq, user, locale, timeZone, online, crumbs,
        )

        // Text is redacted and then capped at 4096 characters; the expected text and target fields
        // are capped at 300, the path at 600 and each step message at 200.
        val bug = JSONObject().put("id", reportId)
            .put("text", PiiRedactor.truncate(4096, PiiRedactor.redactText(text.trim())))
            .put("complexity", "medium")
        if (requestKind == "idea") bug.put("request", "idea")
        expected?.trim()?.takeIf { it.isNotEmpty() }?.let {
            bug.put("expected", PiiRedactor.truncate(300, PiiRedactor.redactText(it)))
        }
        if (target != null) {
            val targetJson = JSONObject()
            target.tag?.let { targetJson.put("testid", PiiRedactor.truncate(300, PiiRedactor.redactText(it))) }
            // Compose targets get a "compose:" prefix on their name; other targets use the
            // selector, falling back to the name.
            val selector = if (target.kind == "compose") "compose:" + target.name else target.selector ?: target.name
            targetJson.put("sel", PiiRedactor.truncate(300, selector))
            if (target.path.isNotEmpty()) {
                // Only the first six path segments are joined with " > " before redaction.
                targetJson.put("path", PiiRedactor.truncate(600, PiiRedactor.redactText(target.path.take(6).joinToString(" > "))))
            }
            target.role?.let { targetJson.put("role", it.take(40)) }
            // The box is written only when it has exactly four values.
            target.box.takeIf { it.size == 4 }?.let { box ->
                val array = JSONArray()
                for (value in box) array.put(value)
                targetJson.put("box", array)
            }
            bug.put("target", targetJson)
        }

        val ui = JSONObject()
        // The modal label is kept only if it is non-empty after redaction and truncation to 100
        // characters.
        input.modal?.let { PiiRedactor.truncate(100, PiiRedactor.redactText(it)) }?.takeIf { it.isNotEmpty() }?.let {
            ui.put("modal", it)
        }
        input.view?.let { ui.put("view", it.take(40)) }
        if (ui.length() > 0) bug.put("ui", ui)

        // At most 30 steps are serialised, each with its type cut to 16 characters.
        if (stepList != null && stepList.isNotEmpty()) {
            val array = JSONArray()
            for (step in stepList.take(30)) {
                array.put(
                    JSONObject().put("t", step.t).put("type", step.type.take(16))
                        .put("msg", PiiRedactor.truncate(200, PiiRedactor.redactText(step.msg))),
                )
            }
            bug.put("steps", array)
        }

        // Attachments are marked pending in the event, and uk is included only when well-formed,
        // matching the upload check below.
        if (input.shot) bug.put("shot", "pending")
        if (input.state) bug.put("state", "pending")
        if (input.shot || input.state) {
            val key = input.uk
            if (key != null && IdGenerator.tokenPattern0.matches(key)) bug.put("uk", key)
        }
        event.put("bug", bug)

        // If trimEvent yields null, nothing is queued and OFF is returned.
        val json = EventEncoder.trimEvent(event)?.toString() ?: return Decision.OFF
        val key = input.uk
        // Attachments are only uploaded when the upload key is well-formed.
        val withUploads = attachments.isNotEmpty() && key != null && IdGenerator.tokenPattern0.matches(key)
        // The upload runs on Telemetry's executor, and a flush is requested with zero delay.
        Telemetry.executor.execute(BugUploadTask(withUploads, input, domain, attachments, now, json))
        Telemetry.scheduleFlush(0L)
        return if (Telemetry.isNetworkAvailable() == false) Decision.QUEUED else Decision.OK
    }

    /**
     * Builds the screen JSON from the report, or from the current time when there is none, and
     * uses a placeholder app name when Telemetry is not initialized. It gzips the UTF-8 text and
     * returns the bytes. Extra state and log lines are included only when their flags are set, and
     * any failure returns null.
     */
    fun buildStatePayload(report: PendingReport?, withState: Boolean, log: List<*>?, withLog: Boolean): ByteArray? {
        return try {
            val json = ScreenJsonWriter.buildScreenJson(
                if (Telemetry.initialized) Telemetry.info.app else "android:?",
                report?.timestamp ?: System.currentTimeMillis(),
                report?.sessionId,
                report?.screen,
                report?.device,
                if (withState) report?.extraState else null,
                report?.budget,
                if (withLog) log else null,
            )
            val baos = ByteArrayOutputStream()
            GZIPOutputStream(baos).use { out ->
                out.write(json.toString().toByteArray(Charsets.UTF_8))
            }
            baos.toByteArray()
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Returns early while disabled. The listener is wanted only with at least one activity, the
     * shake preference on and isActive() true. shakeListening changes only after a register or
     * unregister call, so a missing sensor manager or accelerometer leaves it unchanged and a
     * later call tries again.
     */
    fun updateShakeListener() {
        if (!enabled) return
        val desired = activityCount > 0 && enabled && prefs.getBoolean("shake", true) && isActive()
        if (desired == shakeListening) return
        try {
            val sm = app.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
            if (desired) {
                val sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
                sm.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI)
            } else {
                sm.unregisterListener(shakeListener)
            }
            shakeListening = desired
        } catch (_: Throwable) {}
    }
}
