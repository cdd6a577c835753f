/*
 * Sends a POST with a JSON body holding googleIdToken and pool to the current brand's base URL
 * plus /auth/google-register, and turns the reply into a Boolean. It runs as a two-argument
 * suspend lambda. create copies the three captured values into a new instance and stores its
 * argument in L$0, invoke runs that instance's invokeSuspend with Unit, and invokeSuspend hands
 * off to register. The HTTP call blocks the running thread, and the response is closed on both the
 * normal and the throwing path.
 */
package app.auth;

import app.brand.ActiveBrand;
import app.credentials.CredentialPrompt;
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
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GoogleRegisterCall extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured inputs that create passes to each new instance; $api provides both the HTTP client
     * and the Json parser used in register.
     */
    public final CredentialPrompt $api;
    public final String $googleIdToken;
    public final String $pool;
    /**
     * Set by create to the value it receives; register reads it back as a CoroutineScope.
     */
    public Object L$0;

    public GoogleRegisterCall(String googleIdToken, String pool, CredentialPrompt api, Continuation completion) {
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
        // Passing Unit as the starting result leaves throwOnFailure in register nothing to
        // rethrow.
        return ((GoogleRegisterCall) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            return register(result);
        } catch (java.io.IOException e) {
            // The IOException leaves unwrapped, with its own type, even though invokeSuspend does
            // not declare it.
            throw sneakyThrow(e);
        }
    }

    private Object register(Object result) throws java.io.IOException {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CoroutineScope $this$runInterruptible = (CoroutineScope) this.L$0;
        // escapeJson returns null for a null input, and StringBuilder appends that as the text
        // null, so a null token is sent as "null" inside the quotes.
        StringBuilder json = new StringBuilder("{\"googleIdToken\":\"");
        json.append(escapeJson(this.$googleIdToken));
        json.append("\",\"pool\":\"");
        json.append(escapeJson(this.$pool));
        json.append("\"}");
        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json"));
        Request.Builder builder = new Request.Builder();
        // The brand is read on each call, so the endpoint follows whichever brand is current at
        // that moment.
        builder.url(ActiveBrand.INSTANCE.getCurrent().getBaseUrl() + "/auth/google-register");
        builder.post(body);
        Request request = builder.build();
        // execute blocks until a response arrives and throws IOException on a network failure,
        // which reaches the caller through sneakyThrow.
        Response $this$use = this.$api.http.newCall(request).execute();
        Boolean success;
        try {
            ResponseBody responseBody = $this$use.body();
            // string() reads the whole body; with no body, text is null and is parsed below as an
            // empty string.
            String text = responseBody != null ? responseBody.string() : null;

            Object parsed;
            try {
                // A parse error, or valid JSON that is not an object such as [1], throws here and
                // is caught, so jsonObject ends up null.
                parsed = JsonElementKt.getJsonObject(this.$api.json.parseToJsonElement(text == null ? "" : text));
            } catch (Throwable parseError) {
                parsed = ResultKt.createFailure(parseError);
            }

            JsonObject jsonObject = (JsonObject) (parsed instanceof Result.Failure ? null : parsed);

            boolean ok;
            // When the HTTP status is not 2xx the result is false whatever the body says. Otherwise only a
            // success field whose text is not "true" (in any case) gives false. So "success":false
            // and "success":null give false, while an absent field or an unparsable body gives
            // true.
            if (!$this$use.isSuccessful()) {
                ok = false;
            } else if (jsonObject != null) {
                JsonElement element = (JsonElement) jsonObject.get("success");
                if (element != null) {
                    // getJsonPrimitive throws when success is an object or array, as in
                    // {"success":{}}; that goes to the outer catch, which closes the response and
                    // rethrows.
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
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally($this$use, error);
            }
        }
        CloseableKt.closeFinally($this$use, null);
        return success;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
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
