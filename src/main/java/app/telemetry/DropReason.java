/*
 * Three-valued drop reason; getEntries returns its constants in declaration order, built once.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DropReason {
    OK,
    DUP,
    RATE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
