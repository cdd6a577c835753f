package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

public enum DropReason {
    /**
     * OK is declared first; switch tables number it 3, not 1.
     */
    OK,
    DUP,
    RATE;

    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
