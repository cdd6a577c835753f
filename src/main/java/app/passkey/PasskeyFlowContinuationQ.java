package app.passkey;

public final class PasskeyFlowContinuationQ extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyFlowContinuationQ(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        // Only this object is passed to computeDeviceSession; no saved fields besides result and state.
        return manager.computeDeviceSession(this); }
}
