/*
 * A suspend lambda that removes the repository's session JSON key from a MutablePreferences it is
 * given. create makes a new instance holding the repository and keeps the preferences in L$0, and
 * invoke runs the removal right away.
 */
package app.auth;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RegisterBroadcastCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AuthRepository this$0;
    public Object L$0;

    public RegisterBroadcastCall(AuthRepository outer, Continuation completion) {
        super(2, completion);
        this.this$0 = outer;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        RegisterBroadcastCall call = new RegisterBroadcastCall(this.this$0, completion);
        // The preferences to edit are stored in L$0, where invokeSuspend reads them.
        call.L$0 = value;
        return call;
    }

    @Override
    public final Object invoke(Object preferences, Object completion) {
        RegisterBroadcastCall call = (RegisterBroadcastCall) this.create((androidx.datastore.preferences.core.MutablePreferences) preferences, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so invoke ignores what invokeSuspend returns and always gives
        // back Unit.
        call.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows only when the result passed in is a Result failure; invoke passes Unit, so it
        // goes on.
        ResultKt.throwOnFailure(result);
        ((androidx.datastore.preferences.core.MutablePreferences) this.L$0).remove(this.this$0.getSessionJsonKey());
        return Unit.INSTANCE;
    }
}
