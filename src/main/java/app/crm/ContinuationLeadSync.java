/*
 * Holds resumption state for FlyerApiClient.printFlyer. invokeSuspend saves the outcome of the
 * awaited step and re-enters printFlyer with this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationLeadSync extends ContinuationImpl {
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationLeadSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The label's sign bit flags this re-entry as a resume, following the Kotlin convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.printFlyer(null, this);
   }
}
