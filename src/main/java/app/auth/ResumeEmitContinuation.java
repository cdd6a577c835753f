/*
 * Re-entered through invokeSuspend, which saves the value it is resumed with, ORs
 * Integer.MIN_VALUE into label and calls AuthRepository.storeCachedToken with null and itself.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state storeCachedToken keeps across a suspension, with the repository in L$0.
 */
public final class ResumeEmitContinuation extends ContinuationImpl {
    public final AuthRepository this$0;
    public AuthRepository L$0;
    /**
     * The bits below 31 carry the resume point, and invokeSuspend sets bit 31 on each resume.
     */
    public int label;
    public Object result;


    public ResumeEmitContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.storeCachedToken(null, this);
    }
}
