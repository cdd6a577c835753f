package app.passkey;

import U6.y6_2;

@SuppressWarnings("SpellCheckingInspection")
public enum PasskeyPromptState {
    OFFER,
    DISMISSED,
    UNSUPPORTED,
    DEVICE,
    PASSKEY_LOGIN,
    DEMO,
    STALE;

    /**
     * Built once from values(), so it follows declaration order; reordering constants changes it.
     */
    private static final y8.a_2 ENTRIES = y6_2.b(values());

    public static y8.a_2 getEntries() {
        return ENTRIES;
    }
}
