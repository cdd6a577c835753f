/*
 * Static lookup from AuthProvider ordinal to small case numbers, filled once when the class loads.
 */
package app.passkey;

import app.brand.AuthProvider;

@SuppressWarnings("SpellCheckingInspection")
public abstract class PasskeyClientTypeMap {
    // Maps AuthProvider ordinals to switch case indices.
    public static final int[] $SwitchMap$app$cloud$CloudProvider;

    static {
        int[] ordinals = new int[AuthProvider.values().length];
        try {
            // AWS maps to 1 and YC to 2; any other ordinal stays 0, as does a constant the catch
            // finds missing at run time.
            ordinals[AuthProvider.AWS.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {}
        try {
            ordinals[AuthProvider.YC.ordinal()] = 2;
        } catch (NoSuchFieldError e1) {}
        $SwitchMap$app$cloud$CloudProvider = ordinals;
    }
}
