/*
 * Resumption state for PasskeyManager.checkAvailability with one saved manager reference. On
 * resume it stores the value, sets the top bit of state and calls checkAvailability with itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationM extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyManager savedManager;
    public PasskeyFlowContinuationM(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.checkAvailability(this); }
}
