/*
 * Fills, once at class load, an array indexed by GestureType ordinal: TAP maps to 1, LONG to 2 and
 * SWIPE to 3. A constant that fails to resolve leaves its slot 0.
 */
package app.telemetry;

/** Ordinal-to-case table for switches on {@link GestureType}. */
public abstract class GestureTypeSwitchMap {
    public static final int[] $SwitchMap$app$telemetry$GestureType;

    static {
        int[] map = new int[GestureType.values().length];
        try {
            map[GestureType.TAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[GestureType.LONG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[GestureType.SWIPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$telemetry$GestureType = map;
    }
}
