/*
 * Walks the queued report directories, reads each one's meta.json and PUTs each remaining
 * attachment as Base64 text to a per-report URL built from that metadata. An attachment file is
 * deleted once its upload counts as done, and a directory with no attachments left is removed. A
 * rate limit or server failure ends the pass at once. The result reports whether any attachment
 * still waits on a conflict.
 */
package app.telemetry

import java.io.File
import java.net.URLEncoder
import android.util.Base64
import org.json.JSONObject

/**
 * Uploads queued bug-report attachments and removes a report directory once
 * none of its attachments are left or the report has expired.
 */
internal class ReportUploader(
    val queueDir: File,
    private val retryDelay: (Long) -> Unit = Thread::sleep,
) {
    fun uploadPending(now: Long): UploadState {
        val dirs = queueDir.listFiles(ReportFileFilter(0))?.sortedWith(NameComparator(0)) ?: emptyList()
        var waiting = false
        for (dir in dirs) {
            val meta = try {
                JSONObject(File(dir, "meta.json").readText(Charsets.UTF_8))
            } catch (_: Exception) {
                null
            }
            if (meta == null) {
                // Directories without readable metadata are removed once older than an hour.
                if (now - dir.lastModified() > 60 * 60 * 1000L) dir.deleteRecursively()
                continue
            }
            // A missing "at" reads as 0, so that report counts as older than 72 hours and is
            // removed.
            if (now - meta.optLong("at", 0L) > 72 * 60 * 60 * 1000L) {
                dir.deleteRecursively()
                continue
            }
            val brand = meta.optString("brand")
            val app = meta.optString("app")
            val uk = meta.optString("uk")
            for (kind in ATTACHMENT_KINDS) {
                val file = File(dir, kind)
                if (!file.isFile) continue
                val body = try {
                    Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                } catch (_: Exception) {
                    // An attachment that cannot be read is deleted rather than kept for a later
                    // pass.
                    file.delete()
                    continue
                }
                val url = Telemetry.buildEndpoint(brand).trimEnd('/') + "/bugreports/" +
                    URLEncoder.encode(dir.name, "UTF-8") + "/" + kind +
                    "?brand=" + URLEncoder.encode(brand, "UTF-8") +
                    "&app=" + URLEncoder.encode(app, "UTF-8") +
                    "&uk=" + URLEncoder.encode(uk, "UTF-8")
                var attempt = 0
                var outcome = HttpClient.performRequest("PUT", url, body)
                // A conflict is resent after each retry delay before the report waits.
                while (outcome.status == 409 && attempt < ATTEMPT_RETRY_DELAYS_MS.size) {
                    retryDelay(ATTEMPT_RETRY_DELAYS_MS[attempt])
                    attempt++
                    outcome = HttpClient.performRequest("PUT", url, body)
                }
                // Any other status from 0 to 499, such as 404, counts as done, so the file is
                // deleted. A 429 and statuses of 500 and above or below 0 count as offline.
                val state = when {
                    outcome.status in 200..299 -> UploadState.DONE
                    outcome.status == 409 -> UploadState.WAIT
                    outcome.status == 429 || outcome.status !in 0..499 -> UploadState.OFFLINE
                    else -> UploadState.DONE
                }
                when (state) {
                    UploadState.DONE -> file.delete()
                    UploadState.WAIT -> waiting = true
                    // Leaves later attachments and directories untouched until the next call.
                    UploadState.OFFLINE -> return UploadState.OFFLINE
                }
            }
            // Also runs after a WAIT, removing the directory only if no attachment remains.
            if (ATTACHMENT_KINDS.none { File(dir, it).isFile }) {
                dir.deleteRecursively()
            }
        }
        return if (waiting) UploadState.WAIT else UploadState.DONE
    }

    internal companion object {
        /**
         * Three delays allow up to three resends after the first attempt, with 14 seconds of
         * waiting in total.
         */
        val ATTEMPT_RETRY_DELAYS_MS: LongArray = longArrayOf(2_000L, 4_000L, 8_000L)
        val ATTACHMENT_KINDS: List<String> = listOf("shot", "state")
    }
}
