package app.passkey;

import U6.f5_2;

import app.ui2.ParamUtils;

/**
 * Sends a new credential to register/verify and returns the stored passkey, or null if the
 * response has none usable.
 */
public final class RegisterVerifier extends x8.i_2 implements E8.e_2 {
    public final PasskeyClient this$0;
    public final String token;
    public final String challengeId;
    public final c9.C_2 credential;
    public final String name;
    public final String lang;

    public RegisterVerifier(PasskeyClient passkeyClient, String str, String str2,
                     c9.C_2 jsonElement, String str3, String str4,
                     v8.d_2 continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.token = str;
        this.challengeId = str2;
        this.credential = jsonElement;
        this.name = str3;
        this.lang = str4;
    }

    @Override
    public final v8.d_2 create(Object obj, v8.d_2 continuation) {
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
        return ((RegisterVerifier) create((O8.y_2) obj, (v8.d_2) obj2)).invokeSuspend(r8.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        w8.a_2 coroutineSingletons = w8.a_2.COROUTINE_SUSPENDED;
        f5_2.d(obj);
        c9.D_2 valueMapBuilder = new c9.D_2();
        ParamUtils.put(valueMapBuilder, "challengeId", this.challengeId);
        valueMapBuilder.b(this.credential, "credential");
        // Optional fields are sent trimmed and only when not empty.
        if (this.name != null) {
            // Null and zero-length results are treated alike: the key is absent from the body,
            // never sent as an empty string.
            String trimmedName = M8.k_2.g0(this.name).toString();
            if (trimmedName.length() > 0) {
                ParamUtils.put(valueMapBuilder, "name", trimmedName);
            }
        }
        if (this.lang != null) {
            String trimmedLang = M8.k_2.g0(this.lang).toString();
            if (trimmedLang.length() > 0) {
                ParamUtils.put(valueMapBuilder, "lang", trimmedLang);
            }
        }
        // The token is passed to getJson; only the passkey field of the response is read.
        Object jsonElement = PasskeyClient.execute(this.this$0,
                        PasskeyClient.getJson(this.this$0, "register/verify", valueMapBuilder.a(), this.token)).get("passkey");
        PasskeyInfo credential = null;
        c9.C_2 jsonElement2 = jsonElement instanceof c9.C_2 ? (c9.C_2) jsonElement : null;
        // Null when passkey is missing or not an object, or when parseCredential returns null for
        // it.
        if (jsonElement2 != null) {
            credential = PasskeyParser.parseCredential(jsonElement2);
        }
        return credential;
    }
}
