/*
 * Singleton Handler2 whose class initializer builds four unmodifiable annotation maps for Target,
 * one for each Binding index from 1 to 4, all with Policy.DEFAULT.
 */
package app.ui;

import androidx.appcompat.view.SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0;
import app.events.Event;
import app.events.Handler2;
import app.helpers.ComposeHelpers;

public final class RegistrarSeven implements Handler2 {
    public static final RegistrarSeven INSTANCE = new RegistrarSeven();

    static {
        // Runs once, at class initialization; each call uses the same Target class and policy, and
        // only the Binding index changes.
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
    }

    @Override
    public final void handle(Object value, Object context) {
        // value goes to m first, and then the cast of context to Event throws ClassCastException
        // for any other type.
        SupportMenuInflater$MenuState$$ExternalSyntheticThrowCCEIfNotNull0.m(value);
        Event it = (Event) context;
        throw null;
    }
}
