/*
 * Singleton Handler2 whose class initializer builds one unmodifiable annotation map for Target
 * with Binding index 1 and Policy.DEFAULT.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarThree implements Handler2 {
    public static final RegistrarThree INSTANCE = new RegistrarThree();

    static {
        Class<Target> target1 = Target.class;
        Policy policy1 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target1, new Binding(1, policy1)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // value goes to m before context is cast to Event.
        SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0.m(value);
        Event it = (Event) context;
        throw null;
    }
}
