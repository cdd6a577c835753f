package app.passkey;

import U6.f5_2;

/**
 * Fetches login/options and parses the challenge; the token argument is null here, while
 * register/options passes one.
 */
public final class LoginOptionsFetcher extends x8.i_2 implements E8.e_2 {
    public final PasskeyClient this$0;

    public LoginOptionsFetcher(PasskeyClient passkeyClient, v8.d_2 continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
    }

    @Override
    public final v8.d_2 create(Object obj, v8.d_2 continuation) {
        v8.d_2 continuation2 = new LoginOptionsFetcher(this.this$0, continuation);
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoginOptionsFetcher) create((O8.y_2) obj, (v8.d_2) obj2)).invokeSuspend(r8.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        w8.a_2 coroutineSingletons = w8.a_2.COROUTINE_SUSPENDED;
        f5_2.d(obj);
        // Request and parse failures are not caught here and reach the caller.
        return PasskeyParser.parseChallenge(PasskeyClient.execute(this.this$0, PasskeyClient.getJson(this.this$0, "login/options", new c9.C_2(s8.v_2.h), null)));
    }
}
