/*
 * Single AppError instance, created once when the class loads.
 */
package app.model;

public final class ClientSideSink extends AppError {
   public static final ClientSideSink INSTANCE;

   static {
      ClientSideSink instance = new ClientSideSink();
      INSTANCE = instance;
   }
}
