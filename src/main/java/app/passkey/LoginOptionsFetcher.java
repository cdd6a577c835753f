/*
 * Suspend lambda bound to a PasskeyClient that fetches login options. It builds a login/options
 * request with an empty JSON object and no token, runs it through PasskeyClient.execute, and turns
 * the JSON reply into a challenge with PasskeyParser.parseChallenge.
 */
package app.passkey;

import kotlin.ResultKt;

public final class LoginOptionsFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;

    public LoginOptionsFetcher(PasskeyClient passkeyClient, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a fresh instance tied to the same client; the scope argument is not
        // stored.
        kotlin.coroutines.Continuation continuation2 = new LoginOptionsFetcher(this.this$0, continuation);
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoginOptionsFetcher) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows at once if the value passed in is a Result failure.
        ResultKt.throwOnFailure(obj);
        return PasskeyParser.parseChallenge(PasskeyClient.execute(this.this$0, PasskeyClient.getJson(this.this$0, "login/options", new kotlinx.serialization.json.JsonObject(kotlin.collections.MapsKt.emptyMap()), null)));
    }
}
