/*
 * Builds a table indexed by AuthProvider ordinal that maps AWS to 1 and YC to 2; every other
 * constant stays 0.
 */
package app.auth;

import app.brand.AuthProvider;

public abstract class PoolSwitchMapHolder {
    // Maps provider ordinals to switch case indices.
    public static final int[] $SwitchMap$app$account$AuthProvider;

    static {
        int[] ordinals = new int[AuthProvider.values().length];
        try {
            // If a constant is missing at run time, NoSuchFieldError is ignored and its slot stays
            // 0.
            ordinals[AuthProvider.AWS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[AuthProvider.YC.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$account$AuthProvider = ordinals;
    }
}
