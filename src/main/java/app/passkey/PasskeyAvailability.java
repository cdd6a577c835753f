/*
 * Four passkey availability states, with an entries list built once from values() and shared by
 * every getEntries call.
 */
package app.passkey;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PasskeyAvailability {
    AVAILABLE,
    UNSUPPORTED,
    SIGNED_OUT,
    DEVICE_SESSION;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
