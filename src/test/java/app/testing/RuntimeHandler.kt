package app.testing

/**
 * Android's runtime gives every process a default uncaught-exception handler, which the app's
 * CrashHandler chains to; the JVM gives none, so CrashHandler would end the test JVM. Amplify's
 * credential migration throws on a background thread under Robolectric (no AndroidKeyStore).
 */
fun installRuntimeHandler() =
    Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: $e") }
