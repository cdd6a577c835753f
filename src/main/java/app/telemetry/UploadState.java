/*
 * Three upload outcomes, DONE, WAIT and OFFLINE; getEntries returns them in declaration order,
 * built once.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The result of an upload attempt. */
public enum UploadState {
    DONE,
    WAIT,
    OFFLINE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
