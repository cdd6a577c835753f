/*
 * Holds resumption state for ExportServices.syncSettings. When resumed, invokeSuspend records the
 * outcome and calls syncSettings again with this object as its only argument.
 */
package app.crm;

import app.input.ExportServices;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationSettingsSync extends ContinuationImpl {
   public int label;
   /**
    * This class never writes service; only the owner method can fill it.
    */
   public ExportServices service;
   public Object result;
   public final ExportServices owner;

   public ContinuationSettingsSync(ExportServices owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit flags this re-entry as a resume.
      this.label |= Integer.MIN_VALUE;
      return this.owner.syncSettings(this);
   }
}
