package app.passkey;

import U6.y6_2;

public enum PasskeyAvailability {
    AVAILABLE,
    UNSUPPORTED,
    SIGNED_OUT,
    DEVICE_SESSION;

    /**
     * Created once at class load in declaration order; getEntries returns this same object.
     */
    private static final y8.a_2 ENTRIES = y6_2.b(values());

    public static y8.a_2 getEntries() {
        return ENTRIES;
    }
}
