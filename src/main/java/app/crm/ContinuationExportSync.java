/*
 * Holds resumption state for OfflineCacheRepository.fetchWithFallback. On resume, invokeSuspend
 * records the outcome and calls fetchWithFallback again with nulls and this continuation.
 */
package app.crm;

import java.io.Serializable;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.serialization.KSerializer;

public final class ContinuationExportSync extends ContinuationImpl {
   /**
    * This class never writes fallback, key, serializer or value; they are public slots that only
    * outside code can fill.
    */
   public Serializable fallback;
   public int label;
   public Object key;
   public Object result;
   public KSerializer serializer;
   public Object value;
   public final OfflineCacheRepository owner;

   public ContinuationExportSync(OfflineCacheRepository owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the call as a resume rather than a new invocation.
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchWithFallback(null, null, null, this);
   }
}
