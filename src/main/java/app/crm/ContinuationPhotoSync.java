/*
 * Holds resumption state for ClientApi.updateClient. When resumed, invokeSuspend saves the outcome
 * and calls updateClient again with two nulls and this continuation.
 */
package app.crm;

import app.client.ClientApi;
import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationPhotoSync extends ContinuationImpl {
   /**
    * This class never assigns api or clientId, so only the owner method can fill them.
    */
   public ClientApi api;
   public String clientId;
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationPhotoSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this call as a resume, per the Kotlin convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.updateClient(null, null, this);
   }
}
