/*
 * Holds only the result and label for TaggedHolder.requestGoogleCredential. invokeSuspend stores
 * the result, sets bit 31 of label and calls requestGoogleCredential again with two nulls and this
 * continuation.
 */
package app.auth;

import app.tagged.TaggedHolder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeClientContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TaggedHolder this$0;

    public ResumeClientContinuation(TaggedHolder outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.requestGoogleCredential(null, null, this);
    }
}
