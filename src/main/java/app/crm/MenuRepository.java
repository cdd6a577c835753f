/*
 * Holds a file, an AuthRepository and a TaggedMode built from that repository. It also builds JSON
 * request objects made of a client id, an operation and optional key and content-type fields.
 */
package app.crm;

import app.auth.AuthRepository;
import app.auth2.TaggedMode;
import java.io.File;
import java.util.LinkedHashMap;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public final class MenuRepository {
   public final File file;
   public final AuthRepository store;
   public final TaggedMode storeSession;

   public MenuRepository(File file, AuthRepository store) {
      this.file = file;
      this.store = store;
      // Each repository wraps the store in its own TaggedMode.
      TaggedMode session = new TaggedMode(store);
      // Constructed once per repository and never replaced.
      this.storeSession = session;
   }

   // Bit 4 of the mask drops the key, bit 8 drops the content type.
   public static JsonObject buildRequest(MenuRepository repository, String clientId, String op, String key, String contentType, int mask) {
      // A set mask bit wins over any passed value. A key of null with the bit clear is also left
      // out below.
      if ((mask & 4) != 0) {
         key = null;
      }

      if ((mask & 8) != 0) {
         contentType = null;
      }

      // LinkedHashMap keeps insertion order, so fields serialize as clientId, op, key,
      // contentType. For example, mask 4 with contentType "image/png" gives
      // {"clientId":…,"op":…,"contentType":"image/png"}.
      LinkedHashMap<String, JsonElement> request = new LinkedHashMap<>();
      request.put("clientId", JsonElementKt.JsonPrimitive(clientId));
      request.put("op", JsonElementKt.JsonPrimitive(op));
      if (key != null) {
         request.put("key", JsonElementKt.JsonPrimitive(key));
      }

      if (contentType != null) {
         request.put("contentType", JsonElementKt.JsonPrimitive(contentType));
      }

      return new JsonObject(request);
   }
}
