/*
 * Two case-insensitive email regexes: one for local parts demo or demo-suffix, one for addresses
 * ending in @devices.invalid.
 */
package app.passkey;

public abstract class PasskeyPatterns {
    public static final kotlin.text.Regex demoEmailPattern = new kotlin.text.Regex("^demo(-[a-z0-9-]+)?@", kotlin.text.RegexOption.IGNORE_CASE);
    public static final kotlin.text.Regex deviceEmailPattern = new kotlin.text.Regex("@devices\\.invalid$", kotlin.text.RegexOption.IGNORE_CASE);
}
