package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

/** Which gesture a completed touch resolved to. */
public enum GestureType {
    TAP,
    LONG,
    SWIPE;

    /**
     * Built once from values(); switch tables depend on these ordinals.
     */
    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
