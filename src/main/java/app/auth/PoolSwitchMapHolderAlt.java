/*
 * Fills an int array indexed by AuthProvider ordinal, with 1 for AWS, 2 for YC and 0 for any other
 * constant.
 */
package app.auth;

import app.brand.AuthProvider;

public abstract class PoolSwitchMapHolderAlt {
    // Maps provider ordinals to switch case indices.
    public static final int[] $SwitchMap$app$account$AuthProvider;

    static {
        int[] ordinals = new int[AuthProvider.values().length];
        try {
            // Each entry is set in its own try, so a missing constant leaves only that slot at 0.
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
