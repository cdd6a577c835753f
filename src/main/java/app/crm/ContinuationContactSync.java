/*
 * Holds resumption state for FlyerApiClient.requestSession. On resume, invokeSuspend saves the
 * outcome and calls requestSession again with nulls plus this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationContactSync extends ContinuationImpl {
   /**
    * This class never assigns api; it is open for the owner method.
    */
   public FlyerApiClient api;
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationContactSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit flags the re-entry as a resume.
      this.label |= Integer.MIN_VALUE;
      return this.owner.requestSession(null, null, null, this);
   }
}
