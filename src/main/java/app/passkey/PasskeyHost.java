/*
 * Exposes the shared PasskeyCompanion instance as the interface constant Companion.
 */
package app.passkey;

public interface PasskeyHost {
    PasskeyCompanion Companion = PasskeyCompanion.INSTANCE;
}
