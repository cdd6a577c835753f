/*
 * Suspend lambda that finishes passkey registration. It posts the challenge ID, the created
 * credential and the optional name and lang to register/verify with the caller's token. It then
 * parses the reply's passkey object with PasskeyParser.parseCredential and returns a PasskeyInfo
 * or null.
 */
package app.passkey;

import kotlin.ResultKt;

import kotlinx.serialization.json.JsonElementBuildersKt;

public final class RegisterVerifier extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PasskeyClient this$0;
    public final String token;
    public final String challengeId;
    public final kotlinx.serialization.json.JsonObject credential;
    public final String name;
    public final String lang;

    /**
     * The arguments come in this order: token, challengeId, credential, name, lang; name and lang
     * may be null.
     */
    public RegisterVerifier(PasskeyClient passkeyClient, String str, String str2,
                     kotlinx.serialization.json.JsonObject jsonElement, String str3, String str4,
                     kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.token = str;
        this.challengeId = str2;
        this.credential = jsonElement;
        this.name = str3;
        this.lang = str4;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RegisterVerifier(
                this.this$0,
                this.token,
                this.challengeId,
                this.credential,
                this.name,
                this.lang,
                continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RegisterVerifier) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        kotlinx.serialization.json.JsonObjectBuilder valueMapBuilder = new kotlinx.serialization.json.JsonObjectBuilder();
        JsonElementBuildersKt.put(valueMapBuilder, "challengeId", this.challengeId);
        // credential is embedded as a nested JSON object next to the challengeId string.
        valueMapBuilder.put("credential", this.credential);
        // Optional fields are sent trimmed and only when not empty.
        if (this.name != null) {
            // For example, the name "  Work phone " is sent as Work phone, while a name of only
            // spaces is left out, so the server sees no name key at all.
            String trimmedName = kotlin.text.StringsKt.trim((CharSequence) this.name).toString();
            if (trimmedName.length() > 0) {
                JsonElementBuildersKt.put(valueMapBuilder, "name", trimmedName);
            }
        }
        if (this.lang != null) {
            // lang follows the same rule, so a blank or null lang omits the key.
            String trimmedLang = kotlin.text.StringsKt.trim((CharSequence) this.lang).toString();
            if (trimmedLang.length() > 0) {
                JsonElementBuildersKt.put(valueMapBuilder, "lang", trimmedLang);
            }
        }
        // Only the passkey key of the reply is read; other keys are ignored.
        Object jsonElement = PasskeyClient.execute(this.this$0,
                        PasskeyClient.getJson(this.this$0, "register/verify", valueMapBuilder.build(), this.token)).get("passkey");
        PasskeyInfo credential = null;
        kotlinx.serialization.json.JsonObject jsonElement2 = jsonElement instanceof kotlinx.serialization.json.JsonObject ? (kotlinx.serialization.json.JsonObject) jsonElement : null;
        // null is returned when passkey is missing, is not a JSON object, or is mapped to null by
        // parseCredential.
        if (jsonElement2 != null) {
            credential = PasskeyParser.parseCredential(jsonElement2);
        }
        return credential;
    }
}
