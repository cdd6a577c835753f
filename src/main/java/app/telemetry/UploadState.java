package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

/** The result of an upload attempt. */
public enum UploadState {
    DONE,
    WAIT,
    OFFLINE;

    /**
     * Built once from values(); switch tables depend on these ordinals.
     */
    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
