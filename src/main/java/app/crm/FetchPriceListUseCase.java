package app.crm;

import U6.f5_2;
import U6.i0_2;
import app.camera.AuthApi;
import f9.D_2;
import f9.G_2;
import f9.H_2;
import f9.K_2;
import f9.L_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FetchPriceListUseCase extends SuspendLambda implements Function2 {
   public final AuthApi session;
   public final String menuId;

   public FetchPriceListUseCase(AuthApi session, String menuId, Continuation completion) {
      super(2, completion);
      this.session = session;
      this.menuId = menuId;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new FetchPriceListUseCase(this.session, this.menuId, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((FetchPriceListUseCase) this.create((O8.y_2) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         f5_2.d(result);
         // The client is looked up from the session on every run.
         D_2 client = (D_2) ((r8.p_2) this.session.httpClient).getValue();
         G_2 builder = new G_2();
         // menuId is used verbatim as the request URL.
         String url = this.menuId;
         builder.h(url);
         builder.c();
         K_2 response = client.a(new H_2(builder)).e();
         int statusCode = response.y;

         byte[] bytes;
         try {
            // Any non-success response throws before the body is read, for example
            // ApiException("404 Not Found", 404).
            if (!response.m0) {
               StringBuilder message = new StringBuilder();
               String reason = response.x;
               String text = message.append(statusCode).append(' ').append(reason).toString();
               throw new ApiException(text, statusCode);
            }

            L_2 body = response.M;
            // A missing body yields an empty array rather than null.
            if (body != null) {
               bytes = body.d();
            } else {
               bytes = new byte[0];
            }
         } catch (Throwable error) {
            // The response goes to i0_2.a exactly once on either path, with the failure attached
            // when there was one.
            try {
               throw error;
            } finally {
               i0_2.a(response, error);
            }
         }

         i0_2.a(response, null);
         return bytes;
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
