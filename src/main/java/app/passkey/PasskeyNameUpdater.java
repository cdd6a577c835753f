/*
 * Suspend lambda that renames one passkey. It sends an authorized PATCH with a {"name": ...} body
 * to the URL that buildCredentialUrl gives for the credential ID. It then returns the name from
 * the reply, or the requested name when the reply has none.
 */
package app.passkey;

import kotlin.ResultKt;

import kotlinx.serialization.json.JsonElementBuildersKt;

public final class PasskeyNameUpdater extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;
    public final String credentialId;
    public final String token;
    public final String name;

    public PasskeyNameUpdater(PasskeyClient passkeyClient, String credentialId,
                       String token, String name,
                       kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.credentialId = credentialId;
        this.token = token;
        this.name = name;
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
        ResultKt.throwOnFailure(obj);
        // The token authorizes the request; credentialId picks which passkey's URL is patched.
        okhttp3.Request.Builder requestBuilder = this.this$0.newRequestBuilder(
                PasskeyClient.buildCredentialUrl(this.this$0, this.credentialId).build(), this.token);
        kotlinx.serialization.json.JsonObjectBuilder valueMapBuilder = new kotlinx.serialization.json.JsonObjectBuilder();
        // The name is sent as given, without the trim and emptiness checks register/verify applies.
        JsonElementBuildersKt.put(valueMapBuilder, "name", this.name);
        // The body is the JSON object serialized with toString and tagged with
        // PasskeyParser.jsonMediaType.
        requestBuilder.method("PATCH",
                okhttp3.RequestBody.create(valueMapBuilder.build().toString(), PasskeyParser.jsonMediaType));
        Object nameElement = PasskeyClient.execute(this.this$0, requestBuilder.build()).get("name");
        String name = null;
        if (nameElement instanceof kotlinx.serialization.json.JsonPrimitive) {
            // getContentOrNull yields null for a JSON null, so {"name": null} falls back the same
            // way as a missing key.
            name = kotlinx.serialization.json.JsonElementKt.getContentOrNull((kotlinx.serialization.json.JsonPrimitive) nameElement);
        }
        // For example, a reply {"name": "Laptop"} returns Laptop, while a reply {} or one whose
        // name is an object returns this.name unchanged.
        if (name == null) {
            name = this.name;
        }
        return name;
    }
}
