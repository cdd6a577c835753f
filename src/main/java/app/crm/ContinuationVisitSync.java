/*
 * Holds resumption state for ClientApi.createClient. invokeSuspend stores the completed step's
 * outcome and re-enters createClient with null and this continuation.
 */
package app.crm;

import app.client.ClientApi;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationVisitSync extends ContinuationImpl {
   /**
    * This class never writes api or client, so only the owner method can fill them.
    */
   public ClientApi api;
   public CrmClient client;
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationVisitSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags the call as a resume, following the Kotlin convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.createClient(null, this);
   }
}
