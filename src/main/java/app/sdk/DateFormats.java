/*
 * Maps each DateFormat constant to a branch number from 1 to 6, indexed by the constant's ordinal.
 */
package app.sdk;

import dates.DateFormat;

/**
 * Номера ветвей switch по значениям DateFormat.
 */
public abstract class DateFormats {

    public static final int[] $SwitchMap$dates$DateFormat;

    static {
        // Sized from DateFormat.values(), so every constant has a slot. Slots not assigned below
        // stay 0, meaning no branch.
        int[] branches = new int[DateFormat.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0. The remaining assignments still run and the class still loads.
        try {
            branches[DateFormat.ISO_8601_CONDENSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            branches[DateFormat.ISO_8601_CONDENSED_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            branches[DateFormat.ISO_8601_FULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            branches[DateFormat.ISO_8601.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            branches[DateFormat.RFC_5322.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            branches[DateFormat.EPOCH_SECONDS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dates$DateFormat = branches;
    }
}
