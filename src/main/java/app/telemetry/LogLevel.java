/*
 * Four severities, each with a wire name and an eviction order that rises with severity from 0 to
 * 3. Companion holds a LogLevelParser instance.
 */
package app.telemetry;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Severity levels with their wire names and eviction order. */
public enum LogLevel {
    DIAGNOSTIC("diagnostic", 0),
    NOTICE("notice", 1),
    ERROR("error", 2),
    CRITICAL("critical", 3);
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final LogLevelParser Companion = new LogLevelParser();
    private final String wire;
    private final int evictOrder;
    LogLevel(String wire, int evictOrder) {
        this.wire = wire;
        this.evictOrder = evictOrder;
    }
    public static EnumEntries getEntries() { return $ENTRIES; }
    public final int getEvictOrder() { return evictOrder; }
    /**
     * Returns the first character of the wire name. The four names start with distinct letters, d,
     * n, e and c, so the letter identifies the level.
     */
    public final char getLetter() { return wire.charAt(0); }
    public final String getWire() { return wire; }
}
