package app.telemetry;

import kotlin.text.Regex;

/** Patterns that find credentials in free text: a key keeps its name and loses its value. */
public abstract class SecretPatterns {

    /**
     * Groups 1 and 2 keep key name and separator; the value ends at whitespace, comma, semicolon,
     * ampersand or quote.
     */
    public static final Regex secretPattern =
            new Regex("(?i)\\b(password|passwd|pwd|token|secret|api[_-]?key)(\\s*[=:]\\s*)[^\\s,;&\"']+");

    /** Authorization values span schemes (`Bearer`, `Basic`), unlike the one-token rule above. */
    public static final Regex authorizationPattern =
            new Regex("(?i)(authorization)(\\s*[:=]\\s*)\\S+(\\s+\\S+)?");
}
