/*
 * Fills, once at class load, an array indexed by Decision ordinal with case numbers 1 to 4 in
 * declaration order. A constant that cannot be resolved raises NoSuchFieldError, which is
 * swallowed, so its slot stays 0.
 */
package app.telemetry;

/** Ordinal-to-case table for switches on {@link Decision}. */
public abstract class DecisionSwitchMap {
    public static final int[] $SwitchMap$app$telemetry$Decision;

    static {
        int[] map = new int[Decision.values().length];
        try {
            map[Decision.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Decision.QUEUED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Decision.LIMIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Decision.OFF.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$Decision = map;
    }
}
