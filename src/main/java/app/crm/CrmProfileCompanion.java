package app.crm;

import kotlinx.serialization.KSerializer;

public final class CrmProfileCompanion {
   /**
    * Returns Target.INSTANCE, shared across calls rather than built per call.
    */
   public final KSerializer serializer() {
      return Target.INSTANCE;
   }
}
