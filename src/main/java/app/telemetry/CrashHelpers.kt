package app.telemetry

import android.app.ApplicationExitInfo
import org.json.JSONArray

/**
 * Pure, side-effect-free folds and parsers: exit-reason mapping, run-record
 * parsing, run lookup by timestamp and extraction of the main thread's stack
 * from an ANR trace.
 */
object CrashHelpers {

    /**
     * Codes not listed here, including REASON_OTHER and REASON_UNKNOWN, fall to UNKNOWN rather
     * than CLEAN.
     */
    fun typeOf(reason: Int): CrashKind = when (reason) {
        ApplicationExitInfo.REASON_LOW_MEMORY -> CrashKind.LOW_MEMORY
        ApplicationExitInfo.REASON_ANR -> CrashKind.ANR
        ApplicationExitInfo.REASON_CRASH_NATIVE -> CrashKind.NATIVE_CRASH
        ApplicationExitInfo.REASON_CRASH -> CrashKind.JAVA_CRASH

        ApplicationExitInfo.REASON_SIGNALED,
        ApplicationExitInfo.REASON_FREEZER,
            -> CrashKind.KILLED

        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE,
            -> CrashKind.OS_DEFECT

        // The app's own exit, a user request/stop, a dependency dying, and
        // permission/package-state changes count as a clean end.
        ApplicationExitInfo.REASON_EXIT_SELF,
        ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE,
        ApplicationExitInfo.REASON_PACKAGE_UPDATED,
        ApplicationExitInfo.REASON_PERMISSION_CHANGE,
        ApplicationExitInfo.REASON_USER_REQUESTED,
        ApplicationExitInfo.REASON_USER_STOPPED,
        ApplicationExitInfo.REASON_DEPENDENCY_DIED,
            -> CrashKind.CLEAN

        else -> CrashKind.UNKNOWN
    }

    /**
     * Unlisted codes render as "reason-<code>", so 99 gives "reason-99" and stays distinguishable
     * from the named ones.
     */
    fun reasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_ANR -> "anr"
        ApplicationExitInfo.REASON_CRASH -> "crash"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash-native"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependency-died"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive-resource-usage"
        ApplicationExitInfo.REASON_EXIT_SELF -> "exit-self"
        ApplicationExitInfo.REASON_FREEZER -> "freezer"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "initialization-failure"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "low-memory"
        ApplicationExitInfo.REASON_OTHER -> "other"
        ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE -> "package-state-change"
        ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "package-updated"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permission-change"
        ApplicationExitInfo.REASON_SIGNALED -> "signaled"
        ApplicationExitInfo.REASON_UNKNOWN -> "unknown"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "user-requested"
        ApplicationExitInfo.REASON_USER_STOPPED -> "user-stopped"
        else -> "reason-$reason"
    }

    /**
     * Null, empty or malformed JSON all yield an empty list. Entries that are not objects are
     * skipped, and a missing "t" or "b" reads as 0.
     */
    fun parseEvents(json: String?): List<AppRun> {
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { index ->
                arr.optJSONObject(index)?.let { obj ->
                    AppRun(
                        startedAt = obj.optLong("t"),
                        build = obj.optLong("b"),
                        sha = obj.optString("s").ifEmpty {
                            // A missing or empty "s" is stored as null, never as an empty string.
                            null
                        },
                        session = obj.optString("e"),
                    )
                }
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Most recent run with `startedAt <= anchor`, or null if there is none. */
    fun latestBefore(anchor: Long, runs: List<AppRun>): AppRun? =
        runs.filter { it.startedAt <= anchor }.maxByOrNull { it.startedAt }

    // --- Compact main-thread (foreground) stack -----------------------------

    private val FILE_HEADER = Regex("^\"([^\"]*)\".*")
    /**
     * Group 1 is the symbol up to the first '(' and group 2 is the text inside the outer
     * parentheses, so "  at a.B.c(B.java:12)" gives "a.B.c" and "B.java:12".
     */
    private val FRAME_LINE = Regex("^\\s*at\\s+([^\\s(]+)\\((.*)\\)\\s*$")

    /**
     * Pull the `main` thread's stack out of an ANR trace and re-emit it as a
     * compact stack of `at pkg.Cls.method(Cls.java:12)` lines, up to 50 lines.
     *
     * A thread block starts with a line beginning with the thread name in
     * double quotes; the `main` block ends at the next thread header or at a
     * blank line after at least one frame. Returns null when no frame is found.
     */
    fun extractMainStack(stackText: String?): String? {
        if (stackText.isNullOrEmpty()) return null
        val out = StringBuilder()
        var count = 0
        var inMain = false
        for (raw in stackText.lineSequence()) {
            // Trailing whitespace, including a CR from CRLF input, is dropped so a line of only
            // spaces counts as blank below.
            val line = raw.trimEnd()
            val header = FILE_HEADER.find(line)
            if (header != null) {
                if (inMain) break // the next thread started — done.
                inMain = header.groupValues[1] == "main"
                continue
            }
            if (!inMain) continue
            // Blank lines before the first frame are skipped, and a blank line after a frame ends
            // the block.
            if (line.isEmpty() && count > 0) break
            // Other lines inside the main block are dropped without ending it.
            val frame = FRAME_LINE.find(line) ?: continue
            out.append("at ")
                .append(frame.groupValues[1])
                .append('(')
                .append(frame.groupValues[2])
                .append(")\n")
            if (++count >= 50) break
        }
        // With no frames the builder is empty, which becomes null.
        return out.toString().trimEnd('\n').ifEmpty { null }
    }
}
