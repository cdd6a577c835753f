/*
 * Holds a counter and a pause flag next to a limit that is fixed at 3000 in the constructor.
 */
package app.telemetry;

public final class Budget {
     public boolean paused;
     public int count;

    public final int limit;

       public Budget() {
        limit = 3000;
    }
}
