/*
 * Saves the locals of AuthRepository.access$signInWithRetry: a string, two repository references,
 * a challenge, a BrandHolder, two ints in I$0 and I$1, and a long in J$0. invokeSuspend stores the
 * result, flags label and re-enters that static method with nulls and itself.
 */
package app.auth;

import app.account.BrandHolder;
import app.auth2.AuthChallenge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeLoadContinuation extends ContinuationImpl {
    public String L$0;
    public AuthRepository L$1;
    public AuthChallenge L$2;
    public BrandHolder L$3;
    public AuthRepository L$4;
    public int I$0;
    public int I$1;
    public long J$0;
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public ResumeLoadContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return AuthRepository.access$signInWithRetry(this.this$0, null, null, this);
    }
}
