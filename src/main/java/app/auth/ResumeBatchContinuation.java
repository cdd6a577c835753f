/*
 * Keeps the locals of SignInRepository.signInAcrossCircuits while it is suspended. The Iterator in
 * L$4 keeps its position from one suspension to the next. invokeSuspend records the result, flags
 * label as a resume and re-enters the method with itself.
 */
package app.auth;

import app.account.BrandHolder;
import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeBatchContinuation extends ContinuationImpl {
    public String L$0;
    public SignInRepository L$1;
    public String L$2;
    public AuthMode L$3;
    public Iterator L$4;
    public BrandHolder L$5;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeBatchContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.signInAcrossCircuits(null, null, null, this);
    }
}
