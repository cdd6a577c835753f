/*
 * invokeSuspend keeps the value it is resumed with, ORs Integer.MIN_VALUE into label and calls
 * AuthRepository.saveSession with three nulls and itself, so that saveSession can resume from
 * label.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state saveSession keeps across a suspension: the repository and a QrSession.
 */
public final class ResumeStoreContinuation extends ContinuationImpl {
    public AuthRepository L$0;
    public QrSession L$1;
    public Object result;
    /**
     * The lower bits record where saveSession stopped, and bit 31 is set by each resume.
     */
    public int label;
    public final AuthRepository this$0;

    public ResumeStoreContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveSession(null, null, null, this);
    }
}
