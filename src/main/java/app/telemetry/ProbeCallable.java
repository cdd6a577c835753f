package app.telemetry;

import java.util.concurrent.Callable;

public final class ProbeCallable implements Callable {

    @Override
    public final Object call() {
        // Runs AccessibilityTree.readLogcat and returns its result unchanged.
        return AccessibilityTree.readLogcat();
    }

}
