package app.passkey;

import U6.f5_2;

import java.util.ArrayList;

/**
 * Loads the passkey list and the passwordless flag from auth/passkey/list, sending token with the
 * request.
 */
public final class PasskeyListFetcher extends x8.i_2 implements E8.e_2 {
    public final PasskeyClient this$0;
    public final String token;

    public PasskeyListFetcher(PasskeyClient passkeyClient, String str,
                       v8.d_2 continuation) {
        super(2, continuation);
        this.this$0 = passkeyClient;
        this.token = str;
    }

    @Override
    public final v8.d_2 create(Object obj, v8.d_2 continuation) {
        v8.d_2 continuation2 = new PasskeyListFetcher(
                this.this$0,
                this.token,
                continuation);
        return continuation2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PasskeyListFetcher) create((O8.y_2) obj,
                (v8.d_2) obj2)).invokeSuspend(r8.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        w8.a_2 coroutineSingletons = w8.a_2.COROUTINE_SUSPENDED;
        f5_2.d(obj);
        String[] segments = {"list"};
        PasskeyClient client = this.this$0;
        f9.y_2 urlBuilder = client.baseUrl.f();
        urlBuilder.a("auth/passkey");
        urlBuilder.a(segments[0]);
        f9.G_2 requestBuilder = client.newRequestBuilder(urlBuilder.b(), this.token);
        requestBuilder.c();
        c9.C_2 json = PasskeyClient.execute(client, new f9.H_2(requestBuilder));
        c9.t_2 parserJson = PasskeyParser.json;
        Object jsonElement = json.get("passkeys");
        // A missing or non-array passkeys value falls back to s8.u_2.h, so the loop never iterates
        // over null.
        Iterable jsonArray = jsonElement instanceof c9.e_2 ? (c9.e_2) jsonElement : null;
        if (jsonArray == null) {
            jsonArray = s8.u_2.h;
        }
        Iterable iterable = jsonArray;
        ArrayList arrayList = new ArrayList();
        // Entries that are not objects, or that parseCredential returns null for, are dropped; the
        // rest keep server order.
        for (c9.m_2 obj2 : (Iterable<c9.m_2>) iterable) {
            c9.C_2 jsonElement2 = obj2 instanceof c9.C_2 ? (c9.C_2) obj2 : null;
            PasskeyInfo parseCredential = jsonElement2 == null ? null : PasskeyParser.parseCredential(jsonElement2);
            if (parseCredential != null) {
                arrayList.add(parseCredential);
            }
        }
        Object jsonElement3 = json.get("passwordless");
        c9.H_2 jsonPrimitive = jsonElement3 instanceof c9.H_2 ?
                (c9.H_2) jsonElement3 : null;
        // Stays null when passwordless is missing, not a primitive, or has no content, so null
        // means the server gave no usable flag.
        Boolean passwordless = null;
        if (jsonPrimitive != null) {
            String content = jsonPrimitive.h();
            if (content != null) {
                passwordless = M8.k_2.f0(content);
            }
        }
        return new PasskeyList(
                arrayList,
                passwordless
        );
    }
}
