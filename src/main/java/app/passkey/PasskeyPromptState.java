/*
 * Seven prompt states for the passkey offer, with an entries list built once from values() and
 * returned by getEntries.
 */
package app.passkey;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@SuppressWarnings("SpellCheckingInspection")
public enum PasskeyPromptState {
    OFFER,
    DISMISSED,
    UNSUPPORTED,
    DEVICE,
    PASSKEY_LOGIN,
    DEMO,
    STALE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
