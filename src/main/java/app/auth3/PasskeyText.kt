/*
 * Text helpers for the passkey screens: filling {key} placeholders, formatting epoch-second dates
 * for a locale tag, and picking the ErrorMapper text set for a language. Templates in those sets,
 * such as "Added {date}", are filled with fillTemplate.
 */
package app.auth3

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object PasskeyText {
    /** Returns [tag] with every `{key}` replaced by its value. */
    fun fillTemplate(tag: String, vararg values: Pair<String, String>): String {
        // Pairs are applied in order, and each one replaces every occurrence of its key. For
        // example, fillTemplate("Added {date}", "date" to "3 May") gives "Added 3 May".
        var result = tag
        for ((key, value) in values) {
            // If a value itself contains a later pair's {key}, that later pair replaces it too;
            // placeholders with no matching pair are left as they are.
            result = result.replace("{$key}", value)
        }
        return result
    }

    /**
     * Date formatting. The locale is given as a tag (for example, "ka") and
     * is converted to a java.util.Locale, so the date goes in the user's
     * language.
     */
    fun formatDate(epochSeconds: Long, localeTag: String): String = try {
        // Only the tag's first two characters are used, so "pt-BR" formats as plain "pt" with no
        // region. Seconds are multiplied by 1000 because Date takes milliseconds: 86400 becomes
        // 86400000 ms, one day after the epoch. Any exception gives an empty string.
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale(localeTag.take(2)))
            .format(Date(epochSeconds * 1000))
    } catch (e: Throwable) {
        ""
    }

    /**
     * The tag is lowercased before its first two characters are taken, so "RU" and "ru-RU" both
     * pick the Russian set. Other languages are looked up in LocalizedTexts.byLanguage. When a
     * language is absent there, a new English ErrorMapper is built on every call. Its strings are
     * passed by position, so their order must match ErrorMapper's constructor parameters.
     */
    fun textsFor(tag: String): ErrorMapper = when (tag.lowercase().take(2)) {
        "ru" -> DefaultTexts.russian
        "ka" -> DefaultTexts.georgian
        else -> LocalizedTexts.byLanguage[tag.lowercase().take(2)] ?: ErrorMapper(
            "Sign in with a passkey",
            "This passkey did not work \u2014 it may have been deleted. Sign in with your password.",
            "This account requires a password and a code from the authenticator app. Sign in with your password.",
            "There is no passkey for your account on this device. Sign in with your password and add a passkey in the account settings.",
            "Passkeys are not available on this device: you need Android 9 or later with Google Play services or a password manager.",
            "Could not sign in with a passkey. Try again or use your password.",
            "Passkeys",
            "Sign in with your fingerprint, face or screen lock instead of a password. A passkey cannot be guessed or stolen by a fake site, and it already counts as two factors: your device and you.",
            "Add a passkey",
            "No passkeys yet. Add one on this device \u2014 next time sign-in takes one touch.",
            "Could not load your passkeys.",
            "Try again",
            "Added {date}",
            "Last sign-in {date}",
            "Not used yet",
            "Synced",
            "Blocked",
            "This passkey looks copied, so sign-in with it is blocked. Delete it and add a new one.",
            "For {host}",
            "Rename",
            "Rename passkey",
            "A name helps you tell your devices apart, for example \u201cWork phone\u201d.",
            "Enter a name.",
            "The name is too long: up to 64 characters.",
            "Save",
            "Delete",
            "Delete passkey \u201c{name}\u201d?",
            "You will no longer be able to sign in with it. It will stay in your password manager \u2014 you can remove it there too.",
            "This is your last passkey",
            "Your account has no password. Without a passkey you can only sign in through \u201cForgot password\u201d. Set a password first, or delete the passkey anyway.",
            "Delete anyway",
            "Cancel",
            "Passkey added. We have emailed you about it.",
            "Passkey renamed.",
            "Passkey deleted.",
            "For your security, a new passkey can only be added within 30 minutes of signing in. Sign in again and repeat.",
            "Sign in again",
            "Confirm your email address first: we email you about every new passkey.",
            "Passkeys are not available when signed in with a login code. Sign in with your email.",
            "Your account already has 20 passkeys. Delete the ones you no longer use.",
            "This device already has a passkey for your account.",
            "We could not send the email about the new passkey, so it was not added. Try again in a minute.",
            "Too many attempts. Wait a minute and try again.",
            "Passkeys are not available on this device: you need Android 9 or later with Google Play services or a password manager.",
            "Your session has ended. Sign in again.",
            "No connection. Check the network and try again.",
            "Something went wrong. Try again.",
            "Sign in faster with your fingerprint",
            "Create a passkey on this device: next time you sign in with one touch, without a password. A passkey cannot be stolen by a fake site.",
            "Create a passkey",
            "Not now",
            "Close",
        )
    }
}
