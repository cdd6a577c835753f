/*
 * Resumption state for PasskeyManager.recordAttempt, keeping a flag, a key and a manager
 * reference. On resume it stores the value, sets the top bit of state and calls recordAttempt with
 * null, false and itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationP extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public boolean savedFlag;
    public String savedKey;
    public PasskeyManager savedManager;
    public PasskeyFlowContinuationP(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.recordAttempt(null, false, this); }
}
