/*
 * Holds resumption state for ClientApi.updateClientFields. invokeSuspend stores the finished
 * step's outcome and re-enters updateClientFields with null and this continuation.
 */
package app.crm;

import app.client.ClientApi;
import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationReportSync extends ContinuationImpl {
   /**
    * This class never sets api or client, so only the owner method can fill them.
    */
   public ClientApi api;
   public int label;
   public Object result;
   public CrmClient client;
   public final ClientApi owner;

   public ContinuationReportSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume rather than a fresh call, per the Kotlin coroutine convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.updateClientFields(null, this);
   }
}
