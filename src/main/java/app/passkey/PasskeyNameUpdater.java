package app.passkey;

import kotlin.ResultKt;

import kotlinx.serialization.json.JsonElementBuildersKt;

/**
 * Renames one passkey with a PATCH to its credential URL and returns the name the server reports.
 */
public final class PasskeyNameUpdater extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;
    public final String credentialId;
    public final String token;
    public final String name;

    public PasskeyNameUpdater(PasskeyClient passkeyClient, String str,
                       String str2, String str3,
                       kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.credentialId = str;
        this.token = str2;
        this.name = str3;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new PasskeyNameUpdater(
                this.this$0,
                this.credentialId,
                this.token,
                this.name,
                continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyNameUpdater) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        okhttp3.Request.Builder requestBuilder = this.this$0.newRequestBuilder(
                PasskeyClient.buildCredentialUrl(this.this$0, this.credentialId).build(), this.token);
        kotlinx.serialization.json.JsonObjectBuilder valueMapBuilder = new kotlinx.serialization.json.JsonObjectBuilder();
        // The name is sent as given, without the trim and emptiness checks register/verify applies.
        JsonElementBuildersKt.put(valueMapBuilder, "name", this.name);
        requestBuilder.method("PATCH",
                okhttp3.RequestBody.create(valueMapBuilder.build().toString(), PasskeyParser.jsonMediaType));
        Object jsonElement = PasskeyClient.execute(this.this$0, requestBuilder.build()).get("name");
        String name = null;
        kotlinx.serialization.json.JsonPrimitive jsonElement2 = jsonElement instanceof kotlinx.serialization.json.JsonPrimitive ? (kotlinx.serialization.json.JsonPrimitive) jsonElement : null;
        if (jsonElement2 != null) {
            name = kotlinx.serialization.json.JsonElementKt.getContentOrNull(jsonElement2);
        }
        // Falls back to the requested name when the response has no usable name string, so the
        // result is null only if this.name was.
        if (name == null) {
            name = this.name;
        }
        return name;
    }
}
