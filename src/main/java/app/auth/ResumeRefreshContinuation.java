/*
 * Holds SignInRepository.signOut's challenge in L$1 and the repository in L$2 while it is
 * suspended. invokeSuspend stores the result, sets bit 31 of label and re-enters signOut with
 * itself.
 */
package app.auth;

import app.auth2.AuthChallenge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeRefreshContinuation extends ContinuationImpl {
    public AuthChallenge L$1;
    public SignInRepository L$2;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeRefreshContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.signOut(this);
    }
}
