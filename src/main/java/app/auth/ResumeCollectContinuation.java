/*
 * Saves the locals of SignInRepository.signIn in slots L$0 to L$7 across suspensions; among them
 * are a Throwable, an Iterator and a List. invokeSuspend records the result, sets the top bit of
 * label and calls signIn again with itself.
 */
package app.auth;

import app.account.AuthIdentity;
import app.account.BrandHolder;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeCollectContinuation extends ContinuationImpl {
    public Throwable L$0;
    public SignInRepository L$1;
    public String L$2;
    public AuthIdentity L$3;
    public BrandHolder L$4;
    public Iterator L$5;
    public List L$6;
    public String L$7;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeCollectContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.signIn(null, null, this);
    }
}
