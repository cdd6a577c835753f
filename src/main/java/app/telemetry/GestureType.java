package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Which gesture a completed touch resolved to. */
public enum GestureType {
    TAP,
    LONG,
    SWIPE;

    /**
     * Built once from values(); switch tables depend on these ordinals.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
