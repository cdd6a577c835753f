/*
 * Passes each call unchanged to Telemetry.reportDeferred, including a null source.
 */
package app.telemetry

object RecordSaver : (Occurrence, DeviceInfo, String?, Long) -> Unit {
    override fun invoke(o: Occurrence, rel: DeviceInfo, source: String?, time: Long) {
        Telemetry.reportDeferred(o, rel, source, time)
    }
}
