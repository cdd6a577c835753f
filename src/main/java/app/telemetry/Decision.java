package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

public enum Decision {
    /**
     * DecisionSwitchMap maps OK through OFF to cases 1..4 by ordinal.
     */
    OK,
    QUEUED,
    LIMIT,
    OFF;

    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
