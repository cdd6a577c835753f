/*
 * Runs as a coroutine body that downloads a URL with OkHttp and returns the whole response body as
 * a byte array. The call is synchronous on the running thread. A non-2xx status becomes an
 * ApiException, and the response is closed on both the success and the failure path.
 */
package app.crm;

import app.auth2.TaggedMode;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FetchBytesUseCase extends SuspendLambda implements Function2<Object, Object, Object> {
   public final TaggedMode session;
   public final String url;

   public FetchBytesUseCase(TaggedMode session, String url, Continuation completion) {
      super(2, completion);
      this.session = session;
      this.url = url;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new FetchBytesUseCase(this.session, this.url, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh copy that carries the same session and url, then runs it straight away with
      // Unit as the resume value.
      return ((FetchBytesUseCase) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         // Rethrows right away if the coroutine was resumed with a failure.
         ResultKt.throwOnFailure(result);
         OkHttpClient client = this.session.getHttpClient().getValue();
         Request.Builder builder = new Request.Builder();
         builder.url(this.url);
         builder.get();
         // execute() blocks until the headers arrive. An IOException thrown here reaches the outer
         // catch before any response exists, so there is nothing to close.
         Response response = client.newCall(builder.build()).execute();
         int statusCode = response.code();

         byte[] bytes;
         try {
            if (!response.isSuccessful()) {
               StringBuilder message = new StringBuilder();
               String reason = response.message();
               // The message is the code, a space and the reason, for example 404 with "Not Found"
               // giving "404 Not Found". The code is also passed to the exception.
               String text = message.append(statusCode).append(' ').append(reason).toString();
               throw new ApiException(text, statusCode);
            }

            ResponseBody body = response.body();
            if (body != null) {
               // bytes() reads the entire body into memory before the response is closed below.
               bytes = body.bytes();
            } else {
               // A missing body yields an empty array instead of null, so callers always receive a
               // non-null result.
               bytes = new byte[0];
            }
         } catch (Throwable error) {
            // The response goes to closeFinally exactly once on either path, with the failure attached
            // when there was one.
            try {
               throw error;
            } finally {
               CloseableKt.closeFinally(response, error);
            }
         }

         // Closes on the success path only. The catch above has already closed the response when
         // it threw.
         CloseableKt.closeFinally(response, null);
         return bytes;
      } catch (Throwable undeclared) {
         // Catches everything, including the ApiException above, and rethrows it unchanged.
         throw rethrow(undeclared);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
