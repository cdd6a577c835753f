/*
 * Holds resumption state for ClientApi.getProfile. invokeSuspend records the outcome of the
 * awaited step and re-enters getProfile with this object as its only argument.
 */
package app.crm;

import app.client.ClientApi;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationTaskSync extends ContinuationImpl {
   /**
    * This class never writes api.
    */
   public ClientApi api;
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationTaskSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit flags a resume rather than a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.getProfile(this);
   }
}
