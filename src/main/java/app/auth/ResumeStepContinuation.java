/*
 * Holds a Function2 and an AuthFlowController across suspensions of
 * AuthFlowController.resolveAuthError. invokeSuspend saves the result, sets bit 31 of label and
 * calls resolveAuthError with three nulls and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class ResumeStepContinuation extends ContinuationImpl {
    public int label;
    public Function2 L$0;
    public AuthFlowController L$1;
    public Object result;

    public ResumeStepContinuation(AuthFlowController authFlowController, Continuation completion) {
        super(completion);
        this.this$0 = authFlowController;
    }

    /**
     * This final field is declared below the constructor but still assigned in it, before any call
     * to invokeSuspend.
     */
    public final AuthFlowController this$0;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveAuthError(null, null, null, this);
    }
}
