package app.auth;

import app.brand.AuthProvider;
import app.auth2.AuthChallenge;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the state refreshTokens keeps across a suspension: the refresh Mutex, the provider, the
 * challenge and a string.
 */
public final class ResumeTokenContinuation extends ContinuationImpl {
    public Object L$0;
    public AuthChallenge L$1;
    public kotlinx.coroutines.sync.Mutex L$2;
    public AuthProvider L$3;
    public String L$4;
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public ResumeTokenContinuation(AuthRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Bit 31 marks this call to refreshTokens as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refreshTokens(null, this);
    }
}
