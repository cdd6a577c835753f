package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Whether an error is reported or dropped. */
public enum Verdict {
    /**
     * ErrorClassifier returns SEND unless a drop rule matches.
     */
    SEND,
    DROP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
