/*
 * Callable that returns the list of strings from AccessibilityTree.readLogcat, so it can be run on
 * an executor.
 */
package app.telemetry;

import java.util.List;
import java.util.concurrent.Callable;

public final class ProbeCallable implements Callable<List<String>> {

    @Override
    public final List<String> call() {
        return AccessibilityTree.readLogcat();
    }

}
