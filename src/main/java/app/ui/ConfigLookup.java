package app.ui;

import app.json.JsonElement;
import app.json.JsonElements;
import app.json.ValueMap;

public abstract class ConfigLookup {
    // Returns the string content of the first key whose value has one, or null.
    public static final String firstValue(ValueMap v, String... s) {
        // Keys are tried in argument order. A key whose element yields null content is skipped and
        // the next key is tried.
        for (String key : s) {
            JsonElement element = (JsonElement) v.get(key);
            String e = element != null ? JsonElements.contentOrNull(JsonElements.primitive(element)) : null;
            if (e != null) return e;
        }
        return null;
    }
}
