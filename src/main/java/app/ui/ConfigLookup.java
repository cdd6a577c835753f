package app.ui;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

public abstract class ConfigLookup {
    // Returns the string content of the first key whose value has one, or null.
    public static final String firstValue(JsonObject v, String... s) {
        // Keys are tried in argument order. A key whose element yields null content is skipped and
        // the next key is tried.
        for (String key : s) {
            JsonElement element = (JsonElement) v.get(key);
            String e = element != null ? JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(element)) : null;
            if (e != null) return e;
        }
        return null;
    }
}
