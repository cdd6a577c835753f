/*
 * Singleton Handler2 whose class initializer builds seven unmodifiable annotation maps for Target,
 * one for each Binding index from 1 to 7, all with Policy.DEFAULT.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarTwo implements Handler2 {
    public static final RegistrarTwo INSTANCE = new RegistrarTwo();

    static {
        // Runs once, when the class is first initialized, for example on first access to INSTANCE;
        // the seven calls use the same Target class and policy and differ only in the Binding
        // index.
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
