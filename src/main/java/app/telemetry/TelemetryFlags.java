package app.telemetry;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Process-wide enable flag, evaluated once on first use. */
public abstract class TelemetryFlags {

    /**
     * Cast and unbox; the lazy value must be a non-null Boolean.
     */
    public static boolean isEnabled() {
        return (Boolean) enabledFlag.getValue();
    }

    public static final Lazy enabledFlag =
            LazyKt.lazy(ExecutorSupplier.Companion.getALWAYS_TRUE()::invoke);
}
