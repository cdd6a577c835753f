/*
 * Class without fields whose one shared instance is created at load in INSTANCE.
 */
package app.passkey;

public final class PasskeyDefaults {
    public static final PasskeyDefaults INSTANCE = new PasskeyDefaults();
}
