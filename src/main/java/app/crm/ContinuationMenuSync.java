/*
 * Holds resumption state for FlyerApiClient.fetchFlyer. invokeSuspend stores the completed step's
 * outcome and re-enters fetchFlyer with this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationMenuSync extends ContinuationImpl {
   /**
    * This class never writes api.
    */
   public FlyerApiClient api;
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationMenuSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks a resume, per the Kotlin coroutine convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchFlyer(null, this);
   }
}
