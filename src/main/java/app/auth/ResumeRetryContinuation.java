/*
 * Saves SignInRepository.completeSignIn's two objects, a challenge, the repository and a boolean
 * in Z$0 across suspensions. invokeSuspend records the result, flags label with bit 31 and calls
 * completeSignIn with three nulls and itself.
 */
package app.auth;

import app.auth2.AuthChallenge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeRetryContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public AuthChallenge L$3;
    public SignInRepository L$4;
    public boolean Z$0;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeRetryContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.completeSignIn(null, null, null, this);
    }
}
