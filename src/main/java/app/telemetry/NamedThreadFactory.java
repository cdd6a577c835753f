/*
 * Creates daemon threads whose name and priority depend on the kind fixed at construction. Kind 0
 * gives one fixed name and keeps the priority inherited from the creating thread. Kinds 1, 2 and
 * any other value get their own names and minimum priority.
 */
package app.telemetry;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                final Thread t0 = new Thread(runnable, "acme-bug");
                // Set as a daemon, so these threads never keep the JVM from exiting.
                t0.setDaemon(true);
                return t0;
            }
            case 1: {
                final Thread t1 = new Thread(runnable, "acme-telemetry");
                t1.setDaemon(true);
                t1.setPriority(Thread.MIN_PRIORITY);
                return t1;
            }
            // Any unlisted kind falls through to this case, so it never fails.
            case 2:
            default: {
                final Thread t2 = new Thread(runnable, "acme-self-update");
                t2.setDaemon(true);
                t2.setPriority(Thread.MIN_PRIORITY);
                return t2;
            }
        }
    }

    public final int kind;
}
