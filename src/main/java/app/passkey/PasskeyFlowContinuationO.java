/*
 * Resumption state for PasskeyManager.loadSession, keeping an owner object and a Function1 action
 * across suspension. On resume it stores the value, sets the top bit of state and calls
 * loadSession with itself.
 */
package app.passkey;

public final class PasskeyFlowContinuationO extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public Object savedOwner;
    public kotlin.jvm.functions.Function1 savedAction;
    public PasskeyFlowContinuationO(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        return manager.loadSession(this); }
}
