/*
 * Fills, once at class load, an array indexed by CrashKind ordinal. ANR maps to 1 and NATIVE_CRASH
 * to 2, while the other seven constants stay 0.
 */
package app.telemetry;

/** Ordinal-to-case table for switches on {@link CrashKind}. */
public abstract class CrashKindSwitchMap {
    public static final int[] $SwitchMap$app$telemetry$CrashKind;

    static {
        int[] map = new int[CrashKind.values().length];
        try {
            map[CrashKind.ANR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CrashKind.NATIVE_CRASH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$CrashKind = map;
    }
}
