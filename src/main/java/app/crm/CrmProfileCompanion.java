package app.crm;

import kotlinx.serialization.KSerializer;

public final class CrmProfileCompanion {
   /**
    * Returns CrmProfileSerializer.INSTANCE, shared across calls rather than built per call.
    */
   public final KSerializer serializer() {
      return CrmProfileSerializer.INSTANCE;
   }
}
