package app.passkey;

public final class PasskeyFlowContinuationT extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public String savedFirst;
    public String savedSecond;
    public PasskeyManager savedManager;
    public PasskeyFlowContinuationT(PasskeyManager manager, kotlin.coroutines.Continuation c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        // updatePasskey is re-entered with two null strings; savedFirst and savedSecond are the
        // string fields held here.
        return manager.updatePasskey(null, null, this); }
}
