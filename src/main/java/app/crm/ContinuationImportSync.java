/*
 * Holds resumption state for OfflineCacheRepository.readCached. invokeSuspend stores the finished
 * step's outcome and re-enters readCached with this continuation.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.serialization.KSerializer;

public final class ContinuationImportSync extends ContinuationImpl {
   /**
    * This class never sets cache, key or serializer, so only the owner method fills them.
    */
   public OfflineCacheRepository cache;
   public int label;
   public String key;
   public Object result;
   public KSerializer serializer;
   public final OfflineCacheRepository owner;

   public ContinuationImportSync(OfflineCacheRepository owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks a resumed call, per Kotlin coroutine convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.readCached(null, null, this);
   }
}
