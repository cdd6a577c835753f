/*
 * Builds two ordinal-indexed case tables once at class load. For DropReason, DUP maps to 1, RATE
 * to 2 and OK to 3, so the numbers follow the order written here rather than declaration order,
 * where OK comes first. For UploadState, DONE, WAIT and OFFLINE map to 1, 2 and 3. A constant that
 * fails to resolve leaves its slot 0.
 */
package app.telemetry;

/** Ordinal-to-case tables for switches on {@link DropReason} and {@link UploadState}. */
public abstract class OutcomeSwitchMap {
    public static final int[] $SwitchMap$app$telemetry$DropReason;
    public static final int[] $SwitchMap$app$telemetry$UploadState;

    static {
        int[] map = new int[DropReason.values().length];
        try {
            map[DropReason.DUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DropReason.RATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[DropReason.OK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$DropReason = map;
        int[] stateMap = new int[UploadState.values().length];
        try {
            stateMap[UploadState.DONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[UploadState.WAIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[UploadState.OFFLINE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$UploadState = stateMap;
    }
}
