/*
 * Holds resumption state for ClientApi.saveInteraction. When resumed, invokeSuspend records the
 * outcome and calls saveInteraction again with null and this continuation.
 */
package app.crm;

import app.client.ClientApi;
import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationMailSync extends ContinuationImpl {
   /**
    * This class never writes api or interaction, so only the owner method can fill them.
    */
   public ClientApi api;
   public CrmInteraction interaction;
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationMailSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks the call as a resume.
      this.label |= Integer.MIN_VALUE;
      return this.owner.saveInteraction(null, this);
   }
}
