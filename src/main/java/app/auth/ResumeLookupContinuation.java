/*
 * Keeps SignInRepository.submitOtp's Breadcrumb in L$0 and one more object in L$1 while it is
 * suspended. invokeSuspend saves the result, sets bit 31 of label and calls submitOtp with two
 * nulls and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeLookupContinuation extends ContinuationImpl {
    public Breadcrumb L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeLookupContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.submitOtp(null, null, this);
    }
}
