/*
 * BiFunction that passes both arguments to IntPlusFunction.PLUS and casts the result to Integer.
 */
package app.telemetry;

import java.util.function.BiFunction;

public final class ReflectiveBiFunction implements BiFunction {

    @Override
    public final Object apply(Object p0, Object p1) {
        return (Integer) IntPlusFunction.PLUS.invoke(p0, p1);
    }
}
