/*
 * Holds resumption state for FlyerApiClient.fetchSecrets. When resumed, invokeSuspend stores the
 * outcome and re-enters fetchSecrets with this object as its only argument.
 */
package app.crm;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationBackupSync extends ContinuationImpl {
   public int label;
   public Object result;
   public final FlyerApiClient owner;

   public ContinuationBackupSync(FlyerApiClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit on label flags this re-entry as a resume, following the Kotlin coroutine
      // convention.
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchSecrets(this);
   }
}
