/*
 * Holds the suspended state of AuthRepository.access$refreshWithCooldown, which is a challenge and
 * two repository references. invokeSuspend stores the result, sets bit 31 of label and calls that
 * static method again with nulls and itself.
 */
package app.auth;

import app.auth2.AuthChallenge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeAuthContinuation extends ContinuationImpl {
    public AuthChallenge L$2;
    public AuthRepository L$3;
    public AuthRepository L$4;
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public ResumeAuthContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return AuthRepository.access$refreshWithCooldown(this.this$0, null, null, this);
    }
}
