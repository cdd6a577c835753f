/*
 * Keeps TaggedHolder.registerAccount's holder, a string and a boolean in Z$0 across suspensions.
 * invokeSuspend stores the result, flags label as a resume and calls registerAccount with nulls,
 * false and itself.
 */
package app.auth;

import app.tagged.TaggedHolder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeFlagContinuation extends ContinuationImpl {
    public TaggedHolder L$0;
    public String L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final TaggedHolder this$0;

    public ResumeFlagContinuation(TaggedHolder outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.registerAccount(null, null, false, this);
    }
}
