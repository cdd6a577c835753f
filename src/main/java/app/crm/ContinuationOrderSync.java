/*
 * Holds resumption state for ClientApi.updateStatus, which takes four arguments plus a
 * continuation. invokeSuspend records the outcome and re-enters updateStatus with four nulls and
 * this object.
 */
package app.crm;

import app.client.ClientApi;
import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationOrderSync extends ContinuationImpl {
   /**
    * This class never writes api, clientId, note, orderId, reason or status; only the owner method
    * can fill them.
    */
   public ClientApi api;
   public String clientId;
   public int label;
   public String note;
   public String orderId;
   public String reason;
   public Object result;
   public String status;
   public final ClientApi owner;

   public ContinuationOrderSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks a resume.
      this.label |= Integer.MIN_VALUE;
      return this.owner.updateStatus(null, null, null, null, this);
   }
}
