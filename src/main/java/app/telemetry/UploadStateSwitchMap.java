/*
 * Fills, once at class load, an array indexed by UploadState ordinal, with DONE as 1, WAIT as 2
 * and OFFLINE as 3. An unresolvable constant leaves its slot 0, and the mapping matches the
 * UploadState table in OutcomeSwitchMap.
 */
package app.telemetry;

/** Ordinal-to-case table for switches on {@link UploadState}. */
public abstract class UploadStateSwitchMap {
    public static final int[] $SwitchMap$app$telemetry$UploadState;

    static {
        int[] map = new int[UploadState.values().length];
        try {
            map[UploadState.DONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[UploadState.WAIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[UploadState.OFFLINE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$UploadState = map;
    }
}
