package app.passkey;

import U6.f5_2;

import app.api.AuthResponses;

import app.ui2.ParamUtils;

/**
 * Sends challengeId and assertion to login/verify and returns the parsed auth result, or throws
 * PasskeyException.
 */
public final class PasskeyLoginVerifier extends x8.i_2 implements E8.e_2 {
    public Object scope;
    public final PasskeyClient this$0;
    public final String challengeId;
    public final c9.C_2 assertion;

    public PasskeyLoginVerifier(PasskeyClient passkeyClient, String str, c9.C_2 jsonElement,
                         v8.d_2 continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.challengeId = str;
        this.assertion = jsonElement;
    }

    @Override
    public final v8.d_2 create(Object obj, v8.d_2 continuation) {
        PasskeyLoginVerifier passkeyLoginVerifier = new PasskeyLoginVerifier(
                this.this$0,
                this.challengeId,
                this.assertion,
                continuation);
        passkeyLoginVerifier.scope = obj;
        return passkeyLoginVerifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyLoginVerifier) create((O8.y_2) obj, (v8.d_2) obj2)).invokeSuspend(r8.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            w8.a_2 coroutineSingletons = w8.a_2.COROUTINE_SUSPENDED;
            f5_2.d(obj);
            O8.y_2 coroutineScope = (O8.y_2) this.scope;
            c9.D_2 valueMapBuilder = new c9.D_2();
            ParamUtils.put(valueMapBuilder, "challengeId", this.challengeId);
            valueMapBuilder.b(this.assertion, "assertion");
            c9.C_2 body = valueMapBuilder.a();
            c9.C_2 response = PasskeyClient.execute(this.this$0, PasskeyClient.getJson(this.this$0, "login/verify", body, null));
            Object authResult;
            // A throw from parseAuthResult is caught here and handed to f5_2.a, so it does not
            // leave this block directly.
            try {
                authResult = AuthResponses.parseAuthResult(response, this.this$0.brand);
            } catch (Throwable th) {
                authResult = f5_2.a(th);
            }
            // When r8.n_2.a returns non-null for the outcome, a PasskeyException with code
            // passkey_bad_response replaces the original throwable.
            if (r8.n_2.a(authResult) != null) {
                throw new PasskeyException("passkey_bad_response",
                        "login/verify: нет токенов", 0, null, 28);
            }
            return authResult;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
