package app.passkey;

public final class PasskeyCoordinatorContinuationB extends x8.c_2 {
    public Object result;
    public int label;
    public final PasskeyClient2 coordinator;
    public PasskeyCoordinatorContinuationB(PasskeyClient2 coordinator, v8.d_2 c) {
        super(c);
        this.coordinator = coordinator; }
    @Override public final Object invokeSuspend(Object result) {
        // Same as createPasskey's continuation, but re-enters getPasskey with a null first
        // argument.
        this.result = result; this.label |= Integer.MIN_VALUE;
        return coordinator.getPasskey(null, this); }
}
