package app.i18n;

import java.util.List;
import java.util.Map;

import collection.Lists;
import collection.Maps;
import tuple.KeyValue;

/**
 * Поддерживаемые языки интерфейса.
 */
public abstract class Languages {

    /**
     * Each code needs a matching key in languageNames and a matching set of suffixed maps in
     * Labels.
     */
    public static final List<String> languageCodes = Lists.of(
            "ru",
            "en",
            "ka"
    );

    public static final Map languageNames = Maps.of(
            new KeyValue("ru", "🇷🇺 Русский"),
            new KeyValue("en", "🇺🇸 English"),
            new KeyValue("ka", "🇬🇪 ქართული")
    );
}
