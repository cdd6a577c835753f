package app.passkey;

import U6.f5_2;

import app.ui2.ParamUtils;

/**
 * Renames one passkey with a PATCH to its credential URL and returns the name the server reports.
 */
public final class PasskeyNameUpdater extends x8.i_2 implements E8.e_2 {
    public final PasskeyClient this$0;
    public final String credentialId;
    public final String token;
    public final String name;

    public PasskeyNameUpdater(PasskeyClient passkeyClient, String str,
                       String str2, String str3,
                       v8.d_2 continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.credentialId = str;
        this.token = str2;
        this.name = str3;
    }

    @Override
    public final v8.d_2 create(Object obj, v8.d_2 continuation) {
        return new PasskeyNameUpdater(
                this.this$0,
                this.credentialId,
                this.token,
                this.name,
                continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyNameUpdater) create((O8.y_2) obj, (v8.d_2) obj2)).invokeSuspend(r8.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        w8.a_2 coroutineSingletons = w8.a_2.COROUTINE_SUSPENDED;
        f5_2.d(obj);
        f9.G_2 requestBuilder = this.this$0.newRequestBuilder(
                PasskeyClient.buildCredentialUrl(this.this$0, this.credentialId).b(), this.token);
        c9.D_2 valueMapBuilder = new c9.D_2();
        // The name is sent as given, without the g0 and emptiness checks register/verify applies.
        ParamUtils.put(valueMapBuilder, "name", this.name);
        requestBuilder.e("PATCH",
                f9.c_2.c(valueMapBuilder.a().toString(), PasskeyParser.jsonMediaType));
        Object jsonElement = PasskeyClient.execute(this.this$0, new f9.H_2(requestBuilder)).get("name");
        String name = null;
        c9.H_2 jsonElement2 = jsonElement instanceof c9.H_2 ? (c9.H_2) jsonElement : null;
        if (jsonElement2 != null) {
            name = jsonElement2.h();
        }
        // Falls back to the requested name when the response has no usable name string, so the
        // result is null only if this.name was.
        if (name == null) {
            name = this.name;
        }
        return name;
    }
}
