/*
 * Keeps AuthRepository.fetchUser's repository in L$0 and a boolean in Z$0 while it is suspended.
 * invokeSuspend stores the result, sets bit 31 of label and calls fetchUser with false and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeToggleContinuation extends ContinuationImpl {
    public final AuthRepository this$0;
    public AuthRepository L$0;
    public boolean Z$0;
    public Object result;
    public int label;


    public ResumeToggleContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchUser(false, this);
    }
}
