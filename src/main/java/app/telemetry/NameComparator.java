/*
 * Orders files by name or runs by start time, chosen by the kind fixed at construction.
 */
package app.telemetry;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;

/** Compares files by name, or runs by start time, depending on {@code kind}. */
public final class NameComparator implements Comparator {

    public final int kind;

    public NameComparator(int kind) {
        this.kind = kind;
    }


    @Override
    public final int compare(Object o1, Object o2) {
        // Kind 1 casts to AppRun; 0 and any other value cast to File, so a mismatched element type
        // throws ClassCastException. compareValues sorts null before any value.
        switch (kind) {
            case 0: return ComparisonsKt.compareValues(((File) o1).getName(), ((File) o2).getName());
            case 1: return ComparisonsKt.compareValues(((AppRun) o1).getStartedAt(), ((AppRun) o2).getStartedAt());
            default: return ComparisonsKt.compareValues(((File) o1).getName(), ((File) o2).getName());
        }
    }
}
