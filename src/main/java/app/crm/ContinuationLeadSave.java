/*
 * Holds resumption state for FlyerApiClient.endSession. On resume, invokeSuspend records the
 * outcome and calls endSession again with nulls and this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationLeadSave extends ContinuationImpl {
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationLeadSave(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit signals a resume rather than a fresh call, per the Kotlin convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.endSession(null, null, this);
   }
}
