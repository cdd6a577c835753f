package app.telemetry

import kotlin.jvm.functions.Function4

object RecordSaver : Function4<Occurrence, DeviceInfo, String?, Long, Unit> {
    override fun invoke(o: Occurrence, rel: DeviceInfo, source: String?, time: Long) {
        Telemetry.reportDeferred(o, rel, source, time)
    }
}
