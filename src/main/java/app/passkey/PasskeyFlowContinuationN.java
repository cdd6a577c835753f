package app.passkey;

public final class PasskeyFlowContinuationN extends x8.c_2 {
    public Object result;
    public int state;
    public final PasskeyManager manager;
    public PasskeyFlowContinuationN(PasskeyManager manager, v8.d_2 c) {
        super(c);
        this.manager = manager; }
    @Override public final Object invokeSuspend(Object result) {
        this.result = result; this.state |= Integer.MIN_VALUE;
        // Re-enters fetchToken with a null first argument; no other values are saved here.
        return manager.fetchToken(null, this); }
}
