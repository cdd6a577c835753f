/*
 * Singleton Handler2 whose class initializer builds three unmodifiable annotation maps for Target,
 * with Binding indices 1 to 3 and Policy.DEFAULT.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarOne implements Handler2 {
    public static final RegistrarOne INSTANCE = new RegistrarOne();

    static {
        // Runs once, at class initialization; the three calls differ only in the Binding index.
        Class<Target> target1 = Target.class;
        Policy policy1 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target1, new Binding(1, policy1)));
        Class<Target> target2 = Target.class;
        Policy policy2 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target2, new Binding(2, policy2)));
        Class<Target> target3 = Target.class;
        Policy policy3 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target3, new Binding(3, policy3)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // value goes to m first, and then context must be an Event or the cast throws
        // ClassCastException.
        SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0.m(value);
        Event it = (Event) context;
        throw null;
    }
}
