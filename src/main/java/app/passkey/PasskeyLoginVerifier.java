/*
 * Suspend lambda that completes a passkey sign-in. It posts the challenge ID and the signed
 * assertion to login/verify without a token. It then turns the reply into an auth result with
 * AuthResponses.parseAuthResult, using the client's brand. Any error from the request or the
 * parsing ends the run as a throw; none is returned as a value.
 */
package app.passkey;

import kotlin.ResultKt;

import app.api.AuthResponses;

import kotlinx.serialization.json.JsonElementBuildersKt;

public final class PasskeyLoginVerifier extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object scope;
    public final PasskeyClient this$0;
    public final String challengeId;
    public final kotlinx.serialization.json.JsonObject assertion;

    public PasskeyLoginVerifier(PasskeyClient passkeyClient, String str, kotlinx.serialization.json.JsonObject jsonElement,
                         kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.challengeId = str;
        this.assertion = jsonElement;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        PasskeyLoginVerifier passkeyLoginVerifier = new PasskeyLoginVerifier(
                this.this$0,
                this.challengeId,
                this.assertion,
                continuation);
        // The scope passed to create is kept so invokeSuspend can read it back as a
        // CoroutineScope.
        passkeyLoginVerifier.scope = obj;
        return passkeyLoginVerifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyLoginVerifier) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) this.scope;
            kotlinx.serialization.json.JsonObjectBuilder valueMapBuilder = new kotlinx.serialization.json.JsonObjectBuilder();
            // The request body is {"challengeId": id, "assertion": object}, with the assertion
            // embedded as a nested JSON object rather than a string.
            JsonElementBuildersKt.put(valueMapBuilder, "challengeId", this.challengeId);
            valueMapBuilder.put("assertion", this.assertion);
            kotlinx.serialization.json.JsonObject body = valueMapBuilder.build();
            // Unlike register/options, this request passes null for the token argument of getJson.
            kotlinx.serialization.json.JsonObject response = PasskeyClient.execute(this.this$0, PasskeyClient.getJson(this.this$0, "login/verify", body, null));
            Object authResult;
            // A throw from parseAuthResult is caught here and kept as a failure value, so it does not
            // leave this block directly.
            try {
                authResult = AuthResponses.INSTANCE.parseAuthResult(response, this.this$0.getBrand());
            } catch (Throwable th) {
                authResult = ResultKt.createFailure(th);
            }
            // When the outcome is a failure, a PasskeyException with code passkey_bad_response
            // replaces the original throwable.
            if (authResult instanceof kotlin.Result.Failure) {
                throw new PasskeyException("passkey_bad_response",
                        "login/verify: нет токенов", 0, null);
            }
            // Only a successful parse reaches here, so the value returned is never a Result
            // failure.
            return authResult;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
