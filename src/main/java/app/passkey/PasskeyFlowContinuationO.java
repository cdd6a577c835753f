package app.passkey;

public final class PasskeyFlowContinuationO extends x8.c_2 {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public Object savedOwner;
    public E8.c_2 savedAction;
    public PasskeyFlowContinuationO(PasskeyManager manager, v8.d_2 c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        // savedOwner and savedAction are the only extra values held while loadSession is
        // re-entered.
        return manager.loadSession(this); }
}
