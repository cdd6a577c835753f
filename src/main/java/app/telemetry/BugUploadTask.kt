/*
 * When upload is set, writes a bug's attachments and a meta.json into a folder under the
 * uploader's queue directory. Then it enqueues the event body at ERROR level whether or not upload
 * is set. Failures while writing are swallowed.
 */
package app.telemetry

import org.json.JSONObject
import java.io.File

internal class BugUploadTask(
    val upload: Boolean,
    val bug: BugInput,
    val brand: String,
    val files: Map<String, ByteArray>,
    val timeMillis: Long,
    val body: String
) : Runnable {

    override fun run() {
        if (upload) {
            val dir = Telemetry.reportUploader
            val info = Telemetry.info
            val uk = bug.uk!!
            val id = bug.id
            val app = info.app
            try {
                // The folder is named by bug.id, so a second task with the same id overwrites that
                // bug's files.
                val bugDir = File(dir.queueDir, id).apply { mkdirs() }
                // Only keys listed in ReportUploader.ATTACHMENT_KINDS are written. For example,
                // with keys a and b where only a is listed, a.tmp is written and renamed to a, and
                // b is skipped.
                val present = files.filterKeys { ReportUploader.ATTACHMENT_KINDS.contains(it) }
                for ((kind, data) in present) {
                    // Пишем во временный файл и переименовываем, чтобы не оставить недописанное вложение.
                    val partFile = File(bugDir, "$kind.tmp")
                    partFile.writeBytes(data)
                    partFile.renameTo(File(bugDir, kind))
                }
                // The kinds field uses the same filter, so the example gives "a". It is written
                // after every attachment file.
                val meta = JSONObject().put("brand", brand).put("app", app).put("uk", uk).put("at", timeMillis)
                    .put("kinds", files.keys.filter { ReportUploader.ATTACHMENT_KINDS.contains(it) }.joinToString(","))
                File(bugDir, "meta.json").writeText(meta.toString(), Charsets.UTF_8)
            } catch (e: Exception) {
                // Сбой записи вложений не мешает постановке события в очередь.
            }
        }
        Telemetry.queue.enqueue(brand, body, timeMillis, LogLevel.ERROR)
    }
}
