/*
 * Resumption state for PasskeyManager.getOfferState with one saved manager reference. On resume it
 * stores the value, sets the top bit of state and calls getOfferState with itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationS extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyManager savedManager;
    public PasskeyFlowContinuationS(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.getOfferState(this); }
}
