package app.telemetry

import java.io.File
import java.io.FileFilter

/** Selects directories (modes 0 and 1), `.ev` files (mode 2) or files being sent. */
internal class ReportFileFilter(private val mode: Int) : java.io.FileFilter {
    /**
     * Modes 0 and 1 behave the same. Any mode other than 0–2 matches files whose name contains
     * ".sending.".
     */
    override fun accept(file: File): Boolean = when (mode) {
        0 -> file.isDirectory
        1 -> file.isDirectory
        2 -> file.isFile && file.name.endsWith(".ev")
        else -> file.isFile && file.name.contains(".sending.")
    }
}
