/*
 * Resumption state for PasskeyManager.dismissOffer, keeping a client, ID, offer, callback, token
 * and two manager references across suspension. On resume it stores the value, sets the top bit of
 * state and re-enters dismissOffer with three nulls and itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationL extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public Object savedClient;
    public String savedId;
    public Object savedOffer;
    public Object savedCallback;
    public Object savedToken;
    public PasskeyManager savedManager;
    public PasskeyManager savedManager2;
    public PasskeyFlowContinuationL(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.dismissOffer(null, null, null, this); }
}
