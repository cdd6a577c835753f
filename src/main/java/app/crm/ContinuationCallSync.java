/*
 * Holds resumption state for ClientApi.listInteractions. invokeSuspend records the completed
 * step's outcome and re-enters listInteractions with this continuation.
 */
package app.crm;

import app.client.ClientApi;
import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationCallSync extends ContinuationImpl {
   /**
    * This class never writes api, so only the owner method can fill it.
    */
   public ClientApi api;
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationCallSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks a resume, as the Kotlin coroutine convention requires.
      this.label |= Integer.MIN_VALUE;
      return this.owner.listInteractions(null, this);
   }
}
