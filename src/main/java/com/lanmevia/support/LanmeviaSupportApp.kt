/*
 * Installs telemetry, then configures the map library, self-update and Amplify when the
 * application process starts. A TelemetryConfig is built from three SupportCodeSource values, and
 * then the shared Telemetry object is filled in a fixed order. That order covers the context,
 * config, prefs, the manifest on/off switch, info, the event queue, the rate limiter, the v2
 * uploader, the executor and the report uploader. Only then is initialized set, followed by the
 * crash handler, lifecycle callbacks, the optional bug reporter, a test broadcast receiver and a
 * scheduled flush. The map user agent, SelfUpdater and Amplify steps run whether telemetry
 * installed or not.
 */
package com.lanmevia.support

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.activity.SupportCodeSource
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.configuration.AmplifyOutputs
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import app.config.TelemetryConfig
import app.input.RateLimiter
import app.selfupdate2.SelfUpdater
import log.LoggerHolder
import java.io.File
import java.util.concurrent.Executors
import org.osmdroid.config.Configuration
import app.telemetry.ActivityTracker
import app.telemetry.BugReporter
import app.telemetry.CrashHandler
import app.telemetry.DebugCommandReceiver
import app.telemetry.EventQueue
import app.telemetry.NamedThreadFactory
import app.telemetry.ReportUploader
import app.telemetry.Telemetry
import app.telemetry.TelemetryV2Uploader

class LanmeviaSupportApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // The indexes 0, 1 and 2 pick the values used as upload endpoint, upload token and support
        // code source below.
        val endpoint = SupportCodeSource(this, 0)
        val token = SupportCodeSource(this, 1)
        val supportCode = SupportCodeSource(this, 2)
        val telemetryConfig = TelemetryConfig().apply {
            uploadEndpoint = endpoint
            uploadToken = token
            bugReporter = true
            supportCodeSource = supportCode
        }

        // Every step below runs only while initialized is false, and initialized is set true only once
        // all the Telemetry fields are assigned. Any exception in the block is caught and logged,
        // and startup goes on without telemetry.
        if (!Telemetry.initialized) {
            try {
                // A non-match makes require throw IllegalArgumentException, which the catch at the
                // bottom turns into a log line, so no Telemetry field is assigned.
                require(Telemetry.DOMAIN_PATTERN.matches("support")) { "telemetry app \u00absupport\u00bb" }
                Telemetry.appContext = applicationContext
                Telemetry.config = telemetryConfig
                // Used later to choose the receiver permission and handed to the v2 uploader.
                Telemetry.debugBuild = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                // The same suffix names the prefs file and is passed to TelemetryV2Uploader, so
                // both are keyed on one value.
                val suffix = Telemetry.processSuffix(this)
                Telemetry.prefs = getSharedPreferences("lanmevia_telemetry$suffix", Context.MODE_PRIVATE)

                // Manifest switch: only an explicit "false" turns telemetry off.
                val meta = try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                } catch (e: Exception) {
                    null
                }
                // toBooleanStrictOrNull is case sensitive: "false" gives false and disables
                // telemetry, while "False", "0" or a missing key give null, and null != false
                // leaves active true.
                val enabledFlag = if (meta == null || !meta.containsKey("com.lanmevia.telemetry.enabled")) null
                    else meta.get("com.lanmevia.telemetry.enabled").toString().toBooleanStrictOrNull()
                Telemetry.active = enabledFlag != false

                Telemetry.info = Telemetry.createInfo(this, telemetryConfig)
                Telemetry.queue = EventQueue(File(noBackupFilesDir, "lanmevia-telemetry/queue"))
                // Needs prefs assigned above; a missing "limiter" entry passes null to
                // RateLimiter.
                Telemetry.limiter = RateLimiter(Telemetry.prefs.getString("limiter", null))

                // Application.getProcessName exists only from API 28; older devices pass null.
                val processName = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
                val v2Meta = try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                } catch (e: Exception) {
                    null
                }
                val v2Mode = v2Meta?.get("com.lanmevia.telemetry.v2")?.toString()
                // Takes Telemetry.queue, so the queue must be created first; the instance is
                // stored in Telemetry.v2 before recordRun is called on it.
                TelemetryV2Uploader(
                    this,
                    Telemetry.prefs,
                    Telemetry.queue,
                    File(noBackupFilesDir, "lanmevia-telemetry"),
                    suffix,
                    processName,
                    Telemetry.parseMode(v2Mode),
                    Telemetry.debugBuild,
                ).also { Telemetry.v2 = it }.recordRun()

                Telemetry.executor = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(1))
                Telemetry.reportUploader = ReportUploader(File(noBackupFilesDir, "lanmevia-telemetry/bugs"))

                val bugMeta = try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
                } catch (e: Exception) {
                    null
                }
                // Same rule as the enabled switch: only the exact text "false" turns the bug
                // reporter off.
                Telemetry.bugReporterEnabled =
                    (if (bugMeta == null || !bugMeta.containsKey("com.lanmevia.telemetry.bugreporter")) null
                    else bugMeta.get("com.lanmevia.telemetry.bugreporter").toString().toBooleanStrictOrNull()) != false
                // Set before the steps that follow, so if one of them throws, initialized stays
                // true while the remaining registrations are skipped.
                Telemetry.initialized = true

                // The handler installed before this one is passed into CrashHandler.
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(Thread.getDefaultUncaughtExceptionHandler()))
                registerActivityLifecycleCallbacks(ActivityTracker.telemetryCallbacks)

                // The reporter needs both the config flag and the manifest switch. enabled
                // keeps its callbacks from being registered twice.
                if (telemetryConfig.bugReporter && Telemetry.bugReporterEnabled) {
                    // Guarded by the enabled flag, so the prefs and callbacks are not registered
                    // twice.
                    if (!BugReporter.enabled) {
                        BugReporter.app = this
                        BugReporter.prefs = getSharedPreferences("lanmevia_telemetry_bug", Context.MODE_PRIVATE)
                        BugReporter.enabled = true
                        registerActivityLifecycleCallbacks(ActivityTracker.bugReportCallbacks)
                    }
                }

                // Test broadcasts are protected by DUMP unless the build is debuggable.
                val action = "$packageName.telemetry.TEST"
                val receiver = DebugCommandReceiver()
                val filter = IntentFilter(action)
                val permission = if (Telemetry.debugBuild) null else "android.permission.DUMP"
                // The registerReceiver overload with an export flag exists from API 33; older
                // versions use the overload without flags.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED)
                } else {
                    registerReceiver(receiver, filter, permission, null)
                }
                // Runs last, after every Telemetry field has been assigned.
                Telemetry.scheduleFlush(8000L)
            } catch (e: Exception) {
                // Only the exception class name is logged, not its message.
                Log.w("LanmeviaTelemetry", "install failed: ${e.javaClass.simpleName}")
            }
        }

        // osmdroid sends this value as the HTTP user agent for its requests.
        Configuration.getInstance().userAgentValue = packageName
        // Self-update: restores a ready download and checks the published manifest once an activity resumes.
        SelfUpdater.start(this)

        try {
            // Amplify needs its plugins added before configure is called; only AmplifyException is
            // caught here, and any other exception leaves onCreate.
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.addPlugin(AWSS3StoragePlugin())
            Amplify.configure(AmplifyOutputs.fromResource(R.raw.amplify_outputs), this)
            LoggerHolder.logger.info()
        } catch (e: AmplifyException) {
            LoggerHolder.logger.error()
        }
    }
}
