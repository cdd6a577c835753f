/*
 * Holds resumption state for FlyerApiClient.listClientItems. invokeSuspend saves the awaited
 * step's outcome and re-enters listClientItems with null and this continuation.
 */
package app.crm;

import java.io.UnsupportedEncodingException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationStatusSync extends ContinuationImpl {
   /**
    * This class never writes api.
    */
   public FlyerApiClient api;
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationStatusSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks the call as a resume, following the Kotlin convention for
      // coroutine re-entry.
      this.label |= Integer.MIN_VALUE;
      return this.owner.listClientItems(null, this);
   }
}
