/*
 * Holds SignInRepository.passkeySignIn's repository, a BrandHolder and a boolean in Z$0 across
 * suspensions. invokeSuspend saves the result, sets bit 31 of label and calls passkeySignIn with
 * four nulls, false and itself.
 */
package app.auth;

import app.account.BrandHolder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeSaveContinuation extends ContinuationImpl {
    public SignInRepository L$0;
    public BrandHolder L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeSaveContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.passkeySignIn(null, null, null, null, false, this);
    }
}
