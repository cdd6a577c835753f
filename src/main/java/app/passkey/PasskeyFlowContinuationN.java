package app.passkey;

public final class PasskeyFlowContinuationN extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyFlowContinuationN(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        // Re-enters selectProvider with a null first argument; no other values are saved here.
        return manager.selectProvider(null, this); }
}
