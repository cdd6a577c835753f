/*
 * Suspend lambda that fetches passkey registration options for a signed-in user. It builds a
 * register/options request with an empty JSON object and the given token, executes it through
 * PasskeyClient.execute, and parses the reply with PasskeyParser.parseChallenge.
 */
package app.passkey;

import kotlin.ResultKt;

public final class RegisterOptionsFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;
    public final String token;

    public RegisterOptionsFetcher(PasskeyClient passkeyClient, String str,
                           kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.token = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // create rebuilds the lambda with the same client and token for each run; the scope
        // argument is not kept.
        kotlin.coroutines.Continuation continuation2 = new RegisterOptionsFetcher(
                this.this$0,
                this.token,
                continuation);
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RegisterOptionsFetcher) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The token is the only difference from the login/options request, which passes null in
        // that position.
        return PasskeyParser.parseChallenge(PasskeyClient.execute(this.this$0, PasskeyClient.getJson(this.this$0, "register/options", new kotlinx.serialization.json.JsonObject(kotlin.collections.MapsKt.emptyMap()), this.token)));
    }
}
