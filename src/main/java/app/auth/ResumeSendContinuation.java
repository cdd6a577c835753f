/*
 * Saves AuthRepository.saveSession's QrSession, a string, an AuthProvider and the repository while
 * it is suspended. invokeSuspend stores the result, flags label with bit 31 and calls saveSession
 * with three nulls and itself.
 */
package app.auth;

import app.brand.AuthProvider;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeSendContinuation extends ContinuationImpl {
    public QrSession L$0;
    public String L$1;
    public AuthProvider L$2;
    public AuthRepository L$3;
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public ResumeSendContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveSession(null, null, null, this);
    }
}
