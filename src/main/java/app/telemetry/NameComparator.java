package app.telemetry;

import app.ui.CompareUtils;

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
        // kind 1 compares AppRun start times; 0 and any other kind compare File names. Mismatched
        // element types throw ClassCastException.
        switch (kind) {
            case 0: return CompareUtils.compare(((File) o1).getName(), ((File) o2).getName());
            case 1: return CompareUtils.compare(((AppRun) o1).startedAt, ((AppRun) o2).startedAt);
            default: return CompareUtils.compare(((File) o1).getName(), ((File) o2).getName());
        }
    }
}
