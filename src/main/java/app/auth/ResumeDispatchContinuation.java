/*
 * Saves the many locals of SignInRepository.discoverPasskey across suspensions. These are a
 * Throwable, the repository, an identity, a BrandHolder, an Iterator, a List, two passkey clients,
 * passkey options and one int in I$0. invokeSuspend stores the result, marks label as a resume and
 * calls discoverPasskey with null and itself.
 */
package app.auth;

import app.account.AuthIdentity;
import app.account.BrandHolder;
import app.passkey.PasskeyClient;
import app.passkey.PasskeyClient2;
import app.passkey.PasskeyOptions;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeDispatchContinuation extends ContinuationImpl {
    public Throwable L$0;
    public SignInRepository L$1;
    public AuthIdentity L$3;
    public BrandHolder L$4;
    public Iterator L$5;
    public List L$6;
    public PasskeyClient2 L$7;
    public PasskeyClient L$8;
    public PasskeyOptions L$9;
    public int I$0;
    public Object result;
    public int label;
    public final SignInRepository this$0;

    public ResumeDispatchContinuation(SignInRepository outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE sets bit 31 and leaves the lower bits of label, the saved
        // resume point, unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.discoverPasskey(null, this);
    }
}
