package app.passkey.model;

import app.profile.Profile;
import app.ui.AuthFlows;

public final class ExchangeContinuation extends x8.c_2 {
    public Profile profile; public ClientState clientState; public Object result; public int label;
    public ExchangeContinuation(v8.d_2 c) { super(c); }
    /**
     * Same pattern as refresh: re-enters AuthFlows.exchange with null and false, passing only this
     * object.
     */
    @Override public final Object invokeSuspend(Object obj) { this.result = obj; this.label |= Integer.MIN_VALUE; return AuthFlows.exchange(null, false, this); }
}
