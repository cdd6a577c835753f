/*
 * Four-valued result kind whose constants getEntries lists once, in declaration order.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum Decision {
    OK,
    QUEUED,
    LIMIT,
    OFF;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
