/*
 * Holds resumption state for FlyerApiClient.checkOk. When the awaited step completes,
 * invokeSuspend stores its outcome and calls checkOk again, passing this object.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationAccountSync extends ContinuationImpl {
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationAccountSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the label's sign bit, which is the Kotlin convention for marking the re-entry as a
      // resume rather than a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.checkOk(null, null, this);
   }
}
