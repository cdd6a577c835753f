/*
 * Resumption state for PasskeyManager.isOfferEligible, keeping one saved object. On resume it
 * stores the value, sets the top bit of state and calls isOfferEligible with itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationV extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public Object savedObject;
    public PasskeyFlowContinuationV(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.isOfferEligible(this); }
}
