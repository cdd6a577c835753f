/*
 * Lists how a run ended, each constant carrying an outcome label, a report flag and a tag. Several
 * constants share a label: three map to os-kill-unknown and two to unknown, so the tag is what
 * tells them apart. Only NATIVE_CRASH, ANR and OS_DEFECT set report to true.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** How a run ended: its outcome label, whether it is reported, and its tag. */
public enum CrashKind {
    JAVA_CRASH("crash", false, "java-crash"),
    NATIVE_CRASH("crash", true, "native-crash"),
    ANR("hang", true, "anr"),
    OS_DEFECT("os-kill-unknown", true, "os-exit"),
    LOW_MEMORY("os-kill-unknown", false, "low-memory"),
    KILLED("os-kill-unknown", false, "killed"),
    CLEAN("clean", false, "clean"),
    UNKNOWN("unknown", false, "unknown"),
    UNSUPPORTED("unknown", false, "unsupported");

    /**
     * Built once at class load from values(), so entries keep declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String outcome;
    private final boolean report;
    private final String tag;

    CrashKind(String outcome, boolean report, String tag) {
        this.outcome = outcome;
        this.report = report;
        this.tag = tag;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getOutcome() {
        return this.outcome;
    }

    public final boolean getReport() {
        return this.report;
    }

    public final String getTag() {
        return this.tag;
    }
}
