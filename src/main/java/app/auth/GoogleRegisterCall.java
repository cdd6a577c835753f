package app.auth;

import app.tagged.TaggedHolder;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * Posts the Google ID token and pool as JSON and returns whether registration succeeded. A fresh
 * instance per run keeps L$0 bound to that run's scope.
 */
public final class GoogleRegisterCall extends SuspendLambda implements Function2 {
    public final TaggedHolder $api;
    public final String $googleIdToken;
    public final String $pool;
    public Object L$0;

    public GoogleRegisterCall(String googleIdToken, String pool, TaggedHolder api, Continuation completion) {
        super(2, completion);
        this.$googleIdToken = googleIdToken;
        this.$pool = pool;
        this.$api = api;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        GoogleRegisterCall call = new GoogleRegisterCall(this.$googleIdToken, this.$pool, this.$api, completion);
        call.L$0 = value;
        return call;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GoogleRegisterCall) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CoroutineScope $this$runInterruptible = (CoroutineScope) this.L$0;
        // Both values are escaped before going between quotes, so a quote inside the token cannot
        // end the JSON string early.
        StringBuilder json = new StringBuilder("{\"googleIdToken\":\"");
        json.append(escapeJson(this.$googleIdToken));
        json.append("\",\"pool\":\"");
        json.append(escapeJson(this.$pool));
        json.append("\"}");
        h9.d_2 body = f9.c_2.c(json.toString(), h9.c_2.a("application/json"));
        f9.G_2 builder = new f9.G_2();
        builder.h("https://api.backend.example/auth/google-register");
        builder.f(body);
        f9.H_2 request = new f9.H_2(builder);
        f9.K_2 $this$use = ((f9.D_2) this.$api.primary).a(request).e();
        Boolean success;
        try {
            f9.L_2 responseBody = $this$use.M;
            String text = responseBody != null ? responseBody.u() : null;

            Object parsed;
            try {
                // A missing body is parsed as empty text. A parse error becomes a failure value
                // and is treated as having no object.
                parsed = JsonElementKt.getJsonObject(((Json) this.$api.secondary).parseToJsonElement(text == null ? "" : text));
            } catch (Throwable parseError) {
                parsed = ResultKt.createFailure(parseError);
            }

            JsonObject jsonObject = (JsonObject) (parsed instanceof Result.Failure ? null : parsed);

            boolean ok;
            // When m0 is false the result is false whatever the body says. When m0 is true, only a
            // success field whose text is not "true" (in any case) gives false. So "success":false
            // and "success":null give false, while an absent field or an unparsable body gives
            // true.
            if (!$this$use.m0) {
                ok = false;
            } else if (jsonObject != null) {
                JsonElement element = (JsonElement) jsonObject.get("success");
                if (element != null) {
                    // getJsonPrimitive throws for an array or object. That error closes the
                    // response and is then rethrown.
                    String content = JsonElementKt.getJsonPrimitive(element).getContent();
                    if (content != null && !Boolean.parseBoolean(content)) {
                        ok = false;
                    } else {
                        ok = true;
                    }
                } else {
                    ok = true;
                }
            } else {
                ok = true;
            }

            success = ok;
        } catch (Throwable error) {
            // The response is closed before rethrowing. A failure during close is attached to the
            // original error as suppressed.
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally($this$use, error);
            }
        }
        CloseableKt.closeFinally($this$use, null);
        return success;
    }

    // Escapes a value for use inside a JSON string literal.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }
}
