/*
 * Suspend lambda that lists a user's passkeys. It sends an authorized GET to the auth/passkey/list
 * path under the client's base URL and parses each object in the reply's passkeys array with
 * PasskeyParser.parseCredential. It also reads the optional passwordless flag and wraps both
 * results in a PasskeyList. The call does not suspend, so the value is returned directly.
 */
package app.passkey;

import kotlin.ResultKt;

import java.util.ArrayList;

public final class PasskeyListFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;
    public final String token;

    public PasskeyListFetcher(PasskeyClient passkeyClient, String str,
                       kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.token = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        kotlin.coroutines.Continuation continuation2 = new PasskeyListFetcher(
                this.this$0,
                this.token,
                continuation);
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyListFetcher) create((kotlinx.coroutines.CoroutineScope) obj,
                (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String[] segments = {"list"};
        PasskeyClient client = this.this$0;
        // addPathSegments splits on slashes, so the two calls append auth, passkey and list in
        // that order after the base path.
        okhttp3.HttpUrl.Builder urlBuilder = client.getBaseUrl().newBuilder();
        urlBuilder.addPathSegments("auth/passkey");
        urlBuilder.addPathSegments(segments[0]);
        // The token given at construction authorizes the request through newRequestBuilder.
        okhttp3.Request.Builder requestBuilder = client.newRequestBuilder(urlBuilder.build(), this.token);
        requestBuilder.get();
        kotlinx.serialization.json.JsonObject json = PasskeyClient.execute(client, requestBuilder.build());
        kotlinx.serialization.json.Json parserJson = PasskeyParser.jsonFormat;
        Object jsonElement = json.get("passkeys");
        // A missing or non-array passkeys value falls back to an empty list, so the loop never iterates
        // over null.
        Iterable jsonArray = jsonElement instanceof kotlinx.serialization.json.JsonArray ? (kotlinx.serialization.json.JsonArray) jsonElement : null;
        if (jsonArray == null) {
            jsonArray = kotlin.collections.CollectionsKt.emptyList();
        }
        Iterable iterable = jsonArray;
        ArrayList arrayList = new ArrayList();
        for (kotlinx.serialization.json.JsonElement obj2 : (Iterable<kotlinx.serialization.json.JsonElement>) iterable) {
            // Elements that are not JSON objects are dropped, as are objects that parseCredential
            // maps to null. For passkeys [obj, 5, obj] with both objects parseable, the list holds
            // two entries.
            kotlinx.serialization.json.JsonObject jsonElement2 = obj2 instanceof kotlinx.serialization.json.JsonObject ? (kotlinx.serialization.json.JsonObject) obj2 : null;
            PasskeyInfo parseCredential = jsonElement2 == null ? null : PasskeyParser.parseCredential(jsonElement2);
            if (parseCredential != null) {
                arrayList.add(parseCredential);
            }
        }
        Object jsonElement3 = json.get("passwordless");
        // passwordless stays null unless the value is a primitive whose content
        // toBooleanStrictOrNull accepts, which is exactly true or false in lower case. JSON true
        // gives true, while "yes" or "1" give null, and so does a JSON null, whose content is the
        // text null.
        kotlinx.serialization.json.JsonPrimitive jsonPrimitive = jsonElement3 instanceof kotlinx.serialization.json.JsonPrimitive ?
                (kotlinx.serialization.json.JsonPrimitive) jsonElement3 : null;
        Boolean passwordless = null;
        if (jsonPrimitive != null) {
            String content = jsonPrimitive.getContent();
            if (content != null) {
                passwordless = kotlin.text.StringsKt.toBooleanStrictOrNull(content);
            }
        }
        return new PasskeyList(
                arrayList,
                passwordless
        );
    }
}
