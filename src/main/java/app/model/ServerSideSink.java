/*
 * Single AppError instance, created once when the class loads.
 */
package app.model;

public final class ServerSideSink extends AppError {
   public static final ServerSideSink INSTANCE;

   static {
      ServerSideSink instance = new ServerSideSink();
      INSTANCE = instance;
   }
}
