package app.selfupdate2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.provider.Settings
import android.util.Log
import app.selfupdate.SelfUpdateRunnable
import app.telemetry.HttpClient
import app.telemetry.NamedThreadFactory
import app.telemetry.TelemetryTask
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Self-update core: checks the published update manifest ([manifestUrl]), downloads a newer apk and
 * installs it. State changes run on the main thread, network and file work on one background thread.
 */
internal object SelfUpdater {

    private lateinit var app: Application
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(2))
    val handler = Handler(Looper.getMainLooper())

    @Volatile var state: UpdateState = Idle
        private set
    val listeners = CopyOnWriteArrayList<(UpdateState) -> Any>()
    val prefs: () -> SharedPreferences = PrefsLoader

    var resumedActivity: WeakReference<Activity>? = null
    var startedCount = 0
    @Volatile var busyCount = 0
    @Volatile var installPending = false
    var promptRequested = false
    @Volatile var updateAvailable = false

    /** Background install once the app has gone to the background (see [onAllStopped]). */
    val pendingStop: Runnable = TelemetryTask(9)
    /** A tick shortly after an activity resumes (see [refresh]). */
    val pendingCheck: Runnable = TelemetryTask(8)

    private var lastCheckAt = 0L
    private var manifestBody: String? = null

    /** Where the update manifest is published: the application meta-data `com.lanmevia.update.manifest`, read at [start]. */
    @Volatile var manifestUrl: String? = null

    /** Called from the Application's onCreate: a process start begins from [Idle], with no check made, no work running and no activity started. */
    fun start(application: Application) {
        app = application
        state = Idle
        lastCheckAt = 0L
        busyCount = 0
        startedCount = 0
        manifestUrl = runCatching {
            application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("com.lanmevia.update.manifest")
        }.getOrNull()
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        executor.execute(TelemetryTask(7))
    }

    fun context(): Context = app

    fun setState(next: UpdateState) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { setState(next) }
            return
        }
        state = next
        BannerUi.showBanner(next)
        handler.post(UpdateTask(next, 1))
        // Plain results fade back to Idle.
        if (next is UpToDate || next is CheckFailed) handler.postDelayed(UpdateTask(next, 0), 8_000L)
    }

    val installerPackage: String?
        get() = runCatching {
            val pm = app.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) pm.getInstallSourceInfo(app.packageName).installingPackageName
            else @Suppress("DEPRECATION") pm.getInstallerPackageName(app.packageName)
        }.getOrNull()

    fun installSource(): InstallSource {
        val installer = installerPackage
        return when {
            installer != null && installer in UpdateManifestParser.knownStores -> Store(installer, null)
            manifestUrl != null -> InstallSource.GitHub
            else -> InstallSource.Other
        }
    }

    val installedVersionCode: Long
        get() {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
        }

    fun parseManifest(body: String): PublishedApk? {
        val url = manifestUrl ?: return null
        return UpdateManifestParser.parsePublishedApk(body, app.packageName, Uri.parse(url).host!!)
    }

    fun isRestricted(apk: PublishedApk): Boolean =
        Locale.getDefault().country.uppercase(Locale.ROOT) in UpdateManifestParser.restrictedCountries

    fun downloadDir(): File = File(app.filesDir, "self-update").apply { mkdirs() }

    /** The downloaded apk of [apk] when it is complete and its hash matches, else null. */
    fun downloadFile(apk: PublishedApk): File? =
        File(downloadDir(), apk.file).takeIf { it.isFile && (apk.sha256.isEmpty() || sha256(it) == apk.sha256) }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Fetches and parses the manifest on the calling (background) thread. */
    private fun fetchManifest(): PublishedApk? {
        val url = manifestUrl ?: return null
        val body = download(URL(url)) { it.bufferedReader().readText() } ?: return null
        manifestBody = body
        return parseManifest(body)
    }

    /** GETs [url] and reads a 2xx body with [read]; null for any other status. */
    private fun <T> download(url: URL, read: (java.io.InputStream) -> T): T? {
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = HttpClient.CONNECT_TIMEOUT_MS
            conn.readTimeout = HttpClient.READ_TIMEOUT_MS
            conn.useCaches = false
            if (conn.responseCode !in 200..299) return null
            return conn.inputStream.use(read)
        } finally {
            conn.disconnect()
        }
    }

    /** Runs [work] on the background thread while [busyCount] marks the updater busy. */
    private fun runBusy(work: () -> Unit) {
        busyCount++
        executor.execute {
            try {
                work()
            } catch (t: Throwable) {
                Log.w("ExampleSelfUpdate", "self-update step failed", t)
            } finally {
                handler.post { busyCount-- }
            }
        }
    }

    /** Checks the manifest; without [force] at most once in six hours and never over a ready download. */
    fun checkForUpdates(force: Boolean = false) {
        val now = System.currentTimeMillis()
        if (!force && (state is PendingInstall || lastCheckAt != 0L && now - lastCheckAt < 21_600_000L)) return
        lastCheckAt = now
        runBusy {
            val apk = runCatching { fetchManifest() }.getOrNull()
            if (apk == null) handler.post { lastCheckAt = 0L }
            setState(
                when {
                    apk == null -> CheckFailed
                    apk.versionCode > installedVersionCode -> UpdateAvailable(apk).also { updateAvailable = true }
                    else -> UpToDate(app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: "")
                },
            )
        }
    }

    /** Downloads the known newer apk, or the one the manifest lists now when [refetch] or none is known. */
    fun requestDownload(refetch: Boolean) {
        val known = (state as? UpdateAvailable)?.apk
        runBusy {
            val apk = if (refetch || known == null) fetchManifest() else known
            if (apk == null || apk.versionCode <= installedVersionCode) {
                setState(if (apk == null) CheckFailed else Idle)
                return@runBusy
            }
            val file = downloadFile(apk) ?: runCatching { fetchApk(apk) }.getOrNull()
            if (file == null) {
                setState(Pending.retry(state as? Pending ?: Pending(0, true), true))
                return@runBusy
            }
            manifestBody?.let { prefs().edit().putString("ready", it).apply() }
            setState(PendingInstall(apk, file))
        }
    }

    private fun fetchApk(apk: PublishedApk): File? {
        val tmp = File(downloadDir(), apk.file + ".tmp")
        download(URL(URL(manifestUrl), apk.file)) { input -> tmp.outputStream().use { input.copyTo(it) } } ?: return null
        val out = File(downloadDir(), apk.file)
        return out.takeIf { tmp.renameTo(it) }?.let { downloadFile(apk) }
    }

    /** Starts over: forgets the saved download and fetches the latest apk again. */
    fun resetState() {
        prefs().edit().remove("ready").apply()
        setState(Idle)
        requestDownload(true)
    }

    fun tick() {
        if (state is Pending) requestDownload(true) else checkForUpdates()
    }

    fun refresh() {
        handler.removeCallbacks(pendingCheck)
        handler.postDelayed(pendingCheck, 2_000L)
    }

    fun onAllStopped() {
        handler.postDelayed(pendingStop, 10_000L)
    }

    /** Installs the ready apk from [activity], first asking for the install permission when needed. */
    fun promptInstall(activity: Activity) {
        if (state !is PendingInstall) return
        val users = activity.getSystemService(UserManager::class.java)
        if (users != null && users.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)) {
            setState(NotAllowed)
            return
        }
        if (!activity.packageManager.canRequestPackageInstalls()) {
            // ActivityTracker resumes the install when the user comes back with the permission.
            installPending = true
            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)))
            return
        }
        install(activity)
    }

    /** Writes the ready apk into an install session; a null [activity] installs in the background. */
    fun install(activity: Activity?) {
        val ready = state as? PendingInstall ?: return
        runBusy(SelfUpdateRunnable(ready, activity != null, 1)::run)
    }

    fun describe(t: Throwable): String = t.message ?: t.javaClass.simpleName
}
