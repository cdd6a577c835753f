/*
 * Resumption state for PasskeyManager.fetchAccount with no saved locals. On resume it stores the
 * value, sets the top bit of state and calls fetchAccount with itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationU extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyFlowContinuationU(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.fetchAccount(this); }
}
