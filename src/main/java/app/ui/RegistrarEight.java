/*
 * Singleton Handler2 whose class initializer builds two unmodifiable annotation maps for Target,
 * with Binding indices 1 and 2 and Policy.DEFAULT.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarEight implements Handler2 {
    public static final RegistrarEight INSTANCE = new RegistrarEight();

    static {
        // Runs once, when the class is first initialized, for example on first access to INSTANCE.
        Class<Target> target1 = Target.class;
        Policy policy1 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target1, new Binding(1, policy1)));
        Class<Target> target2 = Target.class;
        Policy policy2 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target2, new Binding(2, policy2)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // value is passed to m before the cast, so m runs even when context is not an Event.
        SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0.m(value);
        Event it = (Event) context;
        throw null;
    }
}
