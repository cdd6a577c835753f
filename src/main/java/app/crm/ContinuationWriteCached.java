/*
 * Holds resumption state for OfflineCacheRepository.writeCached. On resume, invokeSuspend records
 * the outcome and calls writeCached again with three nulls and this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationWriteCached extends ContinuationImpl {
   public int label;
   public Object result;
   public final OfflineCacheRepository owner;

   public ContinuationWriteCached(OfflineCacheRepository owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks a resumed call rather than a fresh one, per the Kotlin
      // coroutine convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.writeCached(null, null, null, this);
   }
}
