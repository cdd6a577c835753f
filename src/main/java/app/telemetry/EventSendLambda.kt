package app.telemetry

import kotlin.jvm.functions.Function0
import org.json.JSONObject

// Замыкание отправки собранного события: дополняет его через v2 и кладёт в очередь.
class EventSendLambda(
    val json: JSONObject,
    val telemetry: Telemetry,
    val source: String,
    val time: Long,
    val severity: LogLevel,
    val payload: String
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Ошибка дополнения не мешает отправке исходного события.
        val event = runCatching { Telemetry.v2.attachSeries(json, payload, source, time); json }.getOrElse { json }
        val trimmed = EventEncoder.trimEvent(event)
        return if (trimmed == null) {
            // Событие не удалось урезать — учитываем как выпавшее.
            synchronized(telemetry) { telemetry.droppedCount++ }
        } else {
            Telemetry.queue.enqueue(source, trimmed.toString(), time, severity)
        }
    }
}
