/*
 * Singleton Handler2 whose class initializer builds twelve unmodifiable annotation maps for
 * Target, one for each Binding index from 1 to 12, all with Policy.DEFAULT. The handler checks its
 * value argument with m and then casts the context to Event.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarFour implements Handler2 {
    public static final RegistrarFour INSTANCE = new RegistrarFour();

    static {
        // Runs once, when the class is first initialized, for example on first access to INSTANCE.
        // Each of the twelve steps creates its own Binding and wraps a separate map built from the
        // same Target class and the same default policy; only the index passed to Binding varies,
        // rising from 1 to 12 in order.
        Class<Target> target1 = Target.class;
        Policy policy1 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target1, new Binding(1, policy1)));
        Class<Target> target2 = Target.class;
        Policy policy2 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target2, new Binding(2, policy2)));
        Class<Target> target3 = Target.class;
        Policy policy3 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target3, new Binding(3, policy3)));
        Class<Target> target4 = Target.class;
        Policy policy4 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target4, new Binding(4, policy4)));
        Class<Target> target5 = Target.class;
        Policy policy5 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target5, new Binding(5, policy5)));
        Class<Target> target6 = Target.class;
        Policy policy6 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target6, new Binding(6, policy6)));
        Class<Target> target7 = Target.class;
        Policy policy7 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target7, new Binding(7, policy7)));
        Class<Target> target8 = Target.class;
        Policy policy8 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target8, new Binding(8, policy8)));
        Class<Target> target9 = Target.class;
        Policy policy9 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target9, new Binding(9, policy9)));
        Class<Target> target10 = Target.class;
        Policy policy10 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target10, new Binding(10, policy10)));
        Class<Target> target11 = Target.class;
        Policy policy11 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target11, new Binding(11, policy11)));
        Class<Target> target12 = Target.class;
        Policy policy12 = Policy.DEFAULT;
        ComposeHelpers.unmodifiable(ComposeHelpers.annotationMap(target12, new Binding(12, policy12)));
    }

    @Override
    public final void handle(Object value, Object context) {
        // value is passed to m before context is cast, so a failure from m comes before any
        // ClassCastException from a context that is not an Event.
        SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0.m(value);
        Event it = (Event) context;
        throw null;
    }
}
