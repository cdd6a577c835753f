/*
 * Holds resumption state for ClientApi.fetchClient. On resume, invokeSuspend saves the outcome and
 * calls fetchClient again with null and this continuation.
 */
package app.crm;

import app.client.ClientApi;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationNoteSync extends ContinuationImpl {
   public int label;
   public Object result;
   public final ClientApi owner;

   public ContinuationNoteSync(ClientApi owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit flags this re-entry as a resume rather than a fresh call, following the
      // Kotlin convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchClient(null, this);
   }
}
