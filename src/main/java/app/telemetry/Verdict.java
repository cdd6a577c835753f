package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

/** Whether an error is reported or dropped. */
public enum Verdict {
    /**
     * ErrorClassifier returns SEND unless a drop rule matches.
     */
    SEND,
    DROP;

    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
