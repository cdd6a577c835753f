/*
 * Holds resumption state for FlyerApiClient.searchPlaces. On resume, invokeSuspend records the
 * outcome and calls searchPlaces again with zeros for its two doubles and its int, plus this
 * continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationPriceSync extends ContinuationImpl {
   /**
    * This class never writes api.
    */
   public FlyerApiClient api;
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationPriceSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit flags a resumed call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.searchPlaces(0.0D, 0.0D, 0, this);
   }
}
