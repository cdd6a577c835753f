/*
 * Process-wide telemetry singleton that turns error events into queued JSON uploads. The lateinit
 * collaborators (config, info, queue, prefs, limiter, executor, v2) must be assigned before report
 * or reportDeferred runs, and most other entry points return early until initialized is true. An
 * event is sanitized, fingerprinted and checked by the limiter. Suppressed events are counted and
 * coalesced into a series through v2. Accepted ones are built into JSON with breadcrumbs and
 * device info, trimmed and enqueued per domain, after which scheduleFlush arms a delayed flush
 * task. SharedPreferences holds the enabled switch, the remote-off deadline, debug overrides and
 * the serialized limiter state.
 */
package app.telemetry

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.config.TelemetryConfig
import app.input.RateLimiter
import java.security.SecureRandom
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object Telemetry {

    /**
     * Volatile so threads that read it without a lock see initialization as soon as it happens.
     */
    @JvmField @Volatile var initialized = false
    var active = true
    var debugBuild = false
    private var enabledByDefault = true

    /**
     * LIMITER_KEY stores the limiter.serialize() output; REMOTE_OFF_UNTIL_KEY stores an
     * epoch-millis instant before which isEnabled returns false.
     */
    private const val LIMITER_KEY = "limiter"
    private const val ENABLED_KEY = "enabled"
    private const val DEBUG_BRAND_KEY = "debugBrand"
    private const val DEBUG_ENDPOINT_KEY = "debugEndpoint"
    private const val REMOTE_OFF_UNTIL_KEY = "remoteOffUntil"

    /**
     * Fallback domains that resolveDomain picks by locale when neither the debug preference nor
     * brandProvider yields a valid host.
     */
    private const val DEFAULT_DOMAIN = "brand-global.example"
    private const val RU_DOMAIN = "brand-ru.example"

    private const val FLUSH_DELAY_MS = 3_000L
    val RETRY_DELAYS = longArrayOf(30_000, 120_000, 600_000, 1_800_000)

    /**
     * Matches 1 to 32 characters: a lowercase letter or digit, then letters, digits or hyphens;
     * "brand-1" matches, while "-brand" and "a.b" do not.
     */
    val DOMAIN_PATTERN = Regex(
        "^[a-z0-9][a-z0-9-]{0,31}$",
    )

    lateinit var config: TelemetryConfig
    lateinit var info: DeviceInfo
    internal lateinit var queue: EventQueue
    lateinit var prefs: SharedPreferences
    lateinit var limiter: RateLimiter
    lateinit var executor: ScheduledExecutorService
    internal lateinit var v2: TelemetryV2Uploader
    internal lateinit var reportUploader: ReportUploader
    var bugReporterEnabled = false
    lateinit var appContext: Context

    /**
     * Guarded by its own monitor; breadcrumb caps it at 40 entries and report copies it under the
     * same lock.
     */
    val logBuffer = ArrayDeque<Breadcrumb>()
    private val random = SecureRandom()
    /**
     * Fixed for the life of the process: "s_" followed by 12 random characters from [0-9a-z].
     */
    val sessionId: String = "s_" + randomId(12)

    /**
     * Counters are only changed inside synchronized(this); eventCounter gives each accepted report
     * a sequence number starting at 1.
     */
    var eventCounter = 0
    var duplicateCount = 0
    var rateLimitedCount = 0
    var droppedCount = 0
    var failedCount = 0

    var flushFuture: ScheduledFuture<*>? = null

    // Reports an event with a caller-supplied session and timestamp, without breadcrumbs or network state.
    fun reportDeferred(event: Occurrence, info: DeviceInfo, session: String?, timestamp: Long) {
        // The fingerprint is computed from the sanitized event, so events that differ only in
        // scrubbed content share one limiter key.
        val normalized = EventEncoder.sanitizeEvent(event)
        val key = EventEncoder.computeFingerprint(info.app, normalized)
        val now = System.currentTimeMillis()
        // Any non-OK verdict, duplicates included, is counted as rate-limited here and coalesced
        // on the calling thread.
        if (limiter.check(key, false, now) != DropReason.OK) {
            synchronized(this) { rateLimitedCount++ }
            v2.coalesceSeries(now, key)
        } else {
            prefs.edit().putString(LIMITER_KEY, limiter.serialize()).apply()
            val brand = resolveDomain()
            val eventId = newEventId(timestamp)
            // A null session falls back to this process's sessionId.
            val sessionValue = session ?: sessionId
            val userId = runCatching { config.identityProvider?.invoke() }.getOrNull()
            // Deferred events carry sequence 0, no network state and no breadcrumbs.
            val payload = EventEncoder.buildEventJson(
                info, normalized, key, brand, eventId, timestamp, sessionValue, 0, userId,
                Locale.getDefault().toLanguageTag(), TimeZone.getDefault().id, null, emptyList(),
            )
            // The expression yields payload whether or not attachSeries throws, so series data
            // survives only if attachSeries changes the payload in place.
            val attached = runCatching { v2.attachSeries(payload, key, brand, timestamp); payload }.getOrDefault(payload)
            // A null from trimEvent means nothing is enqueued; this path runs on the caller's
            // thread and does not schedule a flush.
            EventEncoder.trimEvent(attached)?.let {
                queue.enqueue(brand, it.toString(), timestamp, LogLevelParser.parseLevel(normalized.level))
            }
        }
    }

    /**
     * initialized is tested first so prefs, a lateinit field, is not read before setup; a missing
     * remote-off value of 0 never suppresses.
     */
    fun isEnabled(): Boolean =
        initialized && active && prefs.getBoolean(ENABLED_KEY, true) &&
                System.currentTimeMillis() >= prefs.getLong(REMOTE_OFF_UNTIL_KEY, 0L)

    // Keeps the last 40 scrubbed log lines for attaching to reports.
    fun breadcrumb(tag: String, msg: String) {
        // The tag is cut to 20 chars; the message is scrubbed and then capped at 1024.
        if (!initialized) return
        try {
            val crumb = Breadcrumb(
                System.currentTimeMillis(),
                tag.take(20),
                PiiRedactor.truncate(1024, PiiRedactor.sanitizeString(msg)),
                null,
            )
            synchronized(logBuffer) {
                logBuffer.addLast(crumb)
                // Evicts from the front, so adding a 41st crumb drops the oldest.
                while (logBuffer.size > 40) {
                    logBuffer.removeFirst()
                }
            }
        } catch (_: Exception) {
        }
    }

    fun isUploadEnabled(): Boolean = isEnabled() && config.uploadEnabled && enabledByDefault

    /**
     * Priority order is the debug brand preference, then brandProvider (exceptions become null),
     * then the locale; each candidate must pass normalizeHost.
     */
    fun resolveDomain(): String =
        HostValidator.normalizeHost(
            prefs.getString(DEBUG_BRAND_KEY, null)
        ) ?: HostValidator.normalizeHost(runCatching { config.brandProvider() }.getOrNull()) ?: Locale.getDefault().let { loc: Locale ->
            when {
                // ru_RU and en_RU both have country RU; a bare "ru" with no country also matches,
                // while ru_UA falls to the default.
                loc.country.equals("RU", ignoreCase = true) ||
                        (loc.language == "ru" && loc.country.length == 0) -> RU_DOMAIN
                else -> DEFAULT_DOMAIN
            }
        }

    fun createInfo(app: Application, cfg: TelemetryConfig): DeviceInfo {
        val pm = app.packageManager
        // If the package lookup fails, version becomes "0" and build becomes 0.
        val pkg: PackageInfo? = try {
            pm.getPackageInfo(app.packageName, 0)
        } catch (_: Exception) { null }

        val version = pkg?.versionName ?: "0"
        val build = if (pkg == null) 0L
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkg.longVersionCode
                    else @Suppress("DEPRECATION") pkg.versionCode.toLong()

        // Manufacturer "Google" and model "Pixel 7" give "Google Pixel 7"; identical values are
        // printed once.
        val deviceModel = listOf(Build.MANUFACTURER, Build.MODEL)
            .filterNotNull().filter { value: String -> value.isNotBlank() }.distinct().joinToString(" ")
        // The constant "Support" has no characters for the pattern to strip, so appName is always
        // "Support".
        val appName = Pattern.compile("[^A-Za-z0-9]")
            .matcher("Support").replaceAll("")

        // debugBuild is read at call time, so it must be set before createInfo runs.
        val environment = if (debugBuild) {
            "development"
        } else {
            "production"
        }

        val metaData = try {
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        } catch (_: Exception) { null }
        @Suppress("DEPRECATION")
        val rawSha = metaData?.get("com.lanmevia.telemetry.sha")?.toString()
        // An optional "sha:" prefix is removed before normalization; missing metadata passes null.
        val sha = EventEncoder.normalizeRelease(rawSha?.removePrefix("sha:"))

        val userAgent = "Acme$appName/$version (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

        // Debug builds are always "dev". Otherwise two known installer packages map to their own
        // labels, and any other installer, or a failed lookup, maps to "site".
        val channel = when {
            debugBuild -> "dev"
            else -> {
                val installerPackage = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        pm.getInstallSourceInfo(app.packageName).installingPackageName
                    else @Suppress("DEPRECATION") pm.getInstallerPackageName(app.packageName)
                } catch (_: Exception) { null }
                when (installerPackage) {
                    "com.android.vending" -> "play"
                    "ru.vk.store" -> "rustore"
                    else -> "site"
                }
            }
        }

        return DeviceInfo(
            app = "android:support",
            env = environment,
            sha = sha,
            ua = userAgent,
            appVersion = version,
            appBuild = build,
            flavor = channel,
            os = Build.VERSION.RELEASE ?: "",
            osApi = Build.VERSION.SDK_INT,
            device = deviceModel,
        )
    }

    fun buildEndpoint(brand: String): String {
        if (debugBuild) {
            val custom = prefs.getString(DEBUG_ENDPOINT_KEY, null)
            if (custom != null && !custom.isBlank()) {
                return custom
            }
        }
        return "https://api." + (HostValidator.normalizeHost(brand) ?: DEFAULT_DOMAIN) + "/telemetry/errors"
    }

    /**
     * Time 36 gives "10" in base 36, followed by 10 random characters, so IDs sort roughly by
     * time.
     */
    fun newEventId(time: Long): String = time.toString(36) + randomId(10)

    // The provider may block, so it runs on a daemon thread and is given at most 4 seconds.
    fun resolveInstallId(): String? {
        if (!initialized) return null
        val provider = config.installIdProvider ?: return null
        var result: String? = null
        val thread = Thread { result = runCatching { provider() }.getOrNull() }
        thread.isDaemon = true
        thread.start()
        // Waits at most 4 s; a provider still running after that leaves result null, and its
        // daemon thread cannot keep the process alive.
        thread.join(4000L)
        return EventEncoder.normalizeUserId(result)
    }

    /**
     * Returns true only when the active network reports internet capability, false when there is
     * no network, and null if the lookup throws.
     */
    fun isNetworkAvailable(): Boolean? = try {
        val cm = appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    } catch (_: Exception) { null }

    // Suffix for non-main processes, e.g. "_remote" for "pkg:remote".
    fun processSuffix(application: Application): String {
        // Before API 28 no name is available, so the suffix is empty.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
        if (processName != null && processName != application.packageName) {
            // "pkg:remote" yields "remote", giving "_remote"; a name without a colon is used
            // whole.
            val shortName = processName.substringAfterLast(':', processName)
            val cleaned = Pattern.compile("[^A-Za-z0-9_]").matcher(shortName).replaceAll("_")
            return "_" + cleaned.take(20)
        }
        return ""
    }

    fun resolveUserId(): String? =
        if (initialized) EventEncoder.normalizeUserId(runCatching { config.identityProvider?.invoke() }.getOrNull()) else null

    /**
     * Each character is drawn uniformly from the 36 symbols using SecureRandom.
     */
    private fun randomId(len: Int): String {
        val chars = "0123456789abcdefghijklmnopqrstuvwxyz"
        return CharArray(len) { chars[random.nextInt(chars.length)] }.concatToString()
    }

    /**
     * Disabling persists the flag and clears the queue on the executor; enabling schedules a flush
     * after FLUSH_DELAY_MS.
     */
    fun setEnabled(enabled: Boolean) {
        if (!initialized) return
        prefs.edit().putBoolean(ENABLED_KEY, enabled).apply()
        if (!enabled) {
            executor.execute { queue.clear() }
        } else {
            scheduleFlush(FLUSH_DELAY_MS)
        }
    }

    fun noteSuppressed(key: String, sync: Boolean, time: Long) {
        // The synchronous path coalesces on the caller rather than waiting for the executor;
        // failures are ignored on both paths.
        if (sync) {
            runCatching { v2.coalesceSeries(time, key) }
        } else {
            executor.execute { runCatching { v2.coalesceSeries(time, key) } }
        }
    }

    // Strips trailing thread numbers so pool threads group together.
    fun threadName(thread: Thread): String {
        val name = thread.name
        // "pool-1-thread-3" becomes "pool-1-thread", and "worker #12" becomes "worker"; a name
        // made only of digits, such as "42", ends up "?".
        val stripped = Pattern.compile("[-#\\s]*\\d+$").matcher(name).replaceAll("")
        val shortened = stripped.take(40)
        return if (shortened.length == 0) "?" else shortened
    }

    /**
     * Case and surrounding whitespace are ignored; null or unknown text yields null.
     */
    fun parseMode(value: String?): EnforcementMode? =
        when (value?.trim()?.lowercase(Locale.ROOT)) {
            "off" -> EnforcementMode.OFF
            "shadow" -> EnforcementMode.SHADOW
            "enforce" -> EnforcementMode.ENFORCE
            else -> null
        }

    fun report(event: Occurrence, sync: Boolean) {
        val normalized = EventEncoder.sanitizeEvent(event)
        val key = EventEncoder.computeFingerprint(info.app, normalized)
        val now = System.currentTimeMillis()
        // Duplicates and rate-limited events are counted separately, but both are coalesced.
        when (limiter.check(key, sync, now)) {
            DropReason.DUP -> {
                synchronized(this) { duplicateCount++ }
                noteSuppressed(key, sync, now)
            }
            DropReason.RATE -> {
                synchronized(this) { rateLimitedCount++ }
                noteSuppressed(key, sync, now)
            }
            else -> {
                // The limiter state is captured now, so the persisted state matches this check
                // even though the write happens later.
                val limiterState = limiter.serialize()
                val brand = resolveDomain()
                val breadcrumbs = synchronized(logBuffer) { logBuffer.toList() }
                // Only accepted events consume a sequence number.
                val seq = synchronized(this) { ++eventCounter }
                val payload = EventEncoder.buildEventJson(
                    info, normalized, key, brand, newEventId(now), now, sessionId, seq,
                    runCatching { config.identityProvider?.invoke() }.getOrNull(),
                    Locale.getDefault().toLanguageTag(), TimeZone.getDefault().id,
                    if (sync) null else isNetworkAvailable(), breadcrumbs,
                )
                // The priority is computed on the caller's thread so that send only touches values
                // that are already fixed.
                val priority = LogLevelParser.parseLevel(normalized.level)
                val send = {
                    val attached = runCatching { v2.attachSeries(payload, key, brand, now); payload }.getOrDefault(payload)
                    EventEncoder.trimEvent(attached)?.let {
                        queue.enqueue(brand, it.toString(), now, priority)
                    }
                }
                if (sync) {
                    // Synchronous path (e.g. crash): persist limiter state before the process dies.
                    send()
                    // commit blocks until the write finishes and runs after send, so the event is
                    // enqueued before the limiter state is saved.
                    prefs.edit().putString(LIMITER_KEY, limiterState).commit()
                } else {
                    executor.execute {
                        send()
                        // The state is saved with the non-blocking apply once send finishes on the
                        // executor.
                        prefs.edit().putString(LIMITER_KEY, limiterState).apply()
                    }
                    scheduleFlush(FLUSH_DELAY_MS)
                }
            }
        }
    }

    // Schedules a flush unless one is already due sooner.
    fun scheduleFlush(delay: Long) {
        if (!initialized) return
        synchronized(this) {
            val current = flushFuture
            // The flush is replaced only when none is pending, the pending one is done, or it is
            // due later than delay. A flush due in 10 s gives way to a 3000 ms request, while one
            // due in 1 s is kept; cancel(false) leaves a running flush uninterrupted.
            if (current == null || current.isDone || current.getDelay(TimeUnit.MILLISECONDS) > delay) {
                current?.cancel(false)
                flushFuture = executor.schedule(TelemetryTask(2), delay, TimeUnit.MILLISECONDS)
            }
        }
    }
}
