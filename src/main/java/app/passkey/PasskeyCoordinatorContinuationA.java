/*
 * Resumption state for PasskeyClient2.createPasskey. It stores the resumed value in result, sets
 * the top bit of label, and calls createPasskey again with a null argument and itself.
 */
package app.passkey;

public final class PasskeyCoordinatorContinuationA extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final PasskeyClient2 coordinator;
    public PasskeyCoordinatorContinuationA(PasskeyClient2 coordinator, kotlin.coroutines.Continuation c) {
        super(c);
        this.coordinator = coordinator; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.label |= Integer.MIN_VALUE;
        return coordinator.createPasskey(null, this); }
}
