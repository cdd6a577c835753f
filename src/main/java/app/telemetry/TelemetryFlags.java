package app.telemetry;

import app.ui.Lazies;
import app.util.Lazy;

/** Process-wide enable flag, evaluated once on first use. */
public abstract class TelemetryFlags {

    /**
     * Cast and unbox; the lazy value must be a non-null Boolean.
     */
    public static boolean isEnabled() {
        return (Boolean) enabledFlag.getValue();
    }

    public static final Lazy enabledFlag =
            Lazies.lazy(ExecutorSupplier.ALWAYS_TRUE);
}
