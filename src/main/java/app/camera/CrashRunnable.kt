package app.camera

/** Posted by the telemetry test receiver ("crash", kind 18): throws on the thread that runs it. */
internal class CrashRunnable(private val kind: Int, private val probe: String) : Runnable {
    override fun run() {
        throw IllegalStateException("$probe test crash (kind $kind)")
    }
}
