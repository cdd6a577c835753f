package app.telemetry;

import app.ui.EnumSupport;
import app.util.EnumEntries;

public enum EnforcementMode {
    /**
     * Declaration order fixes ordinals: OFF 0, SHADOW 1, ENFORCE 2.
     */
    OFF,
    SHADOW,
    ENFORCE;

    private static final EnumEntries $ENTRIES = EnumSupport.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
