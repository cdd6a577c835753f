/*
 * Supported interface languages: the code list and the name shown for each code.
 */
package app.i18n;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Поддерживаемые языки интерфейса.
 */
public abstract class Languages {

    /**
     * Kept in order: ru first, then en, then ka.
     */
    public static final List<String> languageCodes = CollectionsKt.listOf(
            "ru",
            "en",
            "ka"
    );

    /**
     * Raw Map keyed by the same three codes. An unlisted code gets null.
     */
    public static final Map languageNames = MapsKt.mapOf(
            new Pair<>("ru", "🇷🇺 Русский"),
            new Pair<>("en", "🇺🇸 English"),
            new Pair<>("ka", "🇬🇪 ქართული")
    );
}
