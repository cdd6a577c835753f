/*
 * Accepts only regular .tmp files last modified more than 600,000 ms (ten minutes) before cutoff.
 */
package app.telemetry

import java.io.File
import java.io.FileFilter

private const val STALE_TEMP_MS = 600_000L

class StaleTempFileFilter(private val cutoff: Long) : FileFilter {
  override fun accept(file: File): Boolean =
    file.isFile && file.name.endsWith(".tmp") && cutoff - file.lastModified() > STALE_TEMP_MS
}
