/*
 * Three enforcement modes, OFF, SHADOW and ENFORCE; getEntries lists them in declaration order,
 * built once.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum EnforcementMode {
    OFF,
    SHADOW,
    ENFORCE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
