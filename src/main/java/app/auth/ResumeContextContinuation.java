/*
 * Keeps the locals of TaggedHolder.fetchIdToken, which are the holder, a Context and two strings.
 * invokeSuspend saves the incoming result, sets bit 31 of label and re-enters fetchIdToken with
 * three nulls and itself.
 */
package app.auth;

import android.content.Context;
import app.tagged.TaggedHolder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContextContinuation extends ContinuationImpl {
    public TaggedHolder L$0;
    public Context L$1;
    public String L$2;
    public String L$3;
    public Object result;
    public int label;
    public final TaggedHolder this$0;

    public ResumeContextContinuation(TaggedHolder outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchIdToken(null, null, null, this);
    }
}
