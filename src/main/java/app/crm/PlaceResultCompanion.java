package app.crm;

import kotlinx.serialization.KSerializer;

public final class PlaceResultCompanion {
   /**
    * Returns the shared INSTANCE; no new serializer is built per call.
    */
   public final KSerializer serializer() {
      return PlaceResultSerializer.INSTANCE;
   }
}
