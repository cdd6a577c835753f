/*
 * Holds the locals of SignInRepository.resolveUserBrand across suspensions: two BrandHolders, a
 * challenge, an object, an Iterator, a SignedOutState and a string. invokeSuspend records the
 * result, sets bit 31 of label and calls resolveUserBrand again with nulls and itself.
 */
package app.auth;

import app.account.BrandHolder;
import app.auth2.AuthChallenge;
import app.storage.SignedOutState;
import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeMergeContinuation extends ContinuationImpl {
    public BrandHolder L$0;
    public BrandHolder L$1;
    public AuthChallenge L$2;
    public Object L$3;
    public Iterator L$4;
    public SignedOutState L$5;
    public String L$6;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeMergeContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveUserBrand(null, null, this);
    }
}
