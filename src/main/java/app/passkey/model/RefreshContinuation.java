/*
 * Resumption state for AuthFlows.refresh, keeping Tokens and a Profile across suspension. On
 * resume it sets the top bit of label and re-enters refresh with two nulls and itself.
 */
package app.passkey.model;

import app.profile.Profile;
import app.session.Tokens;
import app.ui.AuthFlows;

public final class RefreshContinuation extends x8.c_2 {
    public Tokens tokens; public Profile profile; public Object result; public int label;
    public RefreshContinuation(v8.d_2 c) { super(c); }
    @Override public final Object invokeSuspend(Object obj) { this.result = obj; this.label |= Integer.MIN_VALUE; return AuthFlows.refresh(null, null, this); }
}
