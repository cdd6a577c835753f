package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state for fetchIdToken, which it re-enters passing false; it keeps no locals.
 */
public final class ResumeFlagOffContinuation extends ContinuationImpl {
    public final AuthRepository this$0;
    public Object result;
    public int label;


    public ResumeFlagOffContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Bit 31 marks this call as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchIdToken(false, this);
    }
}
