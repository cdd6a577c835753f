/*
 * Keeps PasskeyStrings in L$0 and a Function2 in L$1 across a suspension and has no enclosing
 * instance. invokeSuspend stores the result, sets bit 31 of label and repeats its static call with
 * four nulls and itself.
 */
package app.auth;

import app.auth3.PasskeyStrings;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ResumeSignInContinuation extends ContinuationImpl {
    public PasskeyStrings L$0;
    public Function2 L$1;
    public Object result;
    public int label;


    public ResumeSignInContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return U6.D0_2.a(null, null, null, null, this);
    }
}
