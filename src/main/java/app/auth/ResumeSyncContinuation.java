package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state for updateSession, which keeps only the repository, in L$0.
 */
public final class ResumeSyncContinuation extends ContinuationImpl {
    public AuthRepository L$0;
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public ResumeSyncContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Bit 31 marks the call to updateSession as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateSession(null, this);
    }
}
