package app.passkey;

import app.cloud.CloudProvider;

@SuppressWarnings("SpellCheckingInspection")
public abstract class PasskeyClientTypeMap {
    // Maps CloudProvider ordinals to switch case indices.
    public static final int[] $SwitchMap$app$cloud$CloudProvider;

    static {
        int[] ordinals = new int[CloudProvider.values().length];
        // Other providers stay 0; a missing constant's NoSuchFieldError is ignored, leaving its
        // slot 0 rather than failing class load.
        try {
            ordinals[CloudProvider.AWS.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {}
        try {
            ordinals[CloudProvider.YC.ordinal()] = 2;
        } catch (NoSuchFieldError e1) {}
        $SwitchMap$app$cloud$CloudProvider = ordinals;
    }
}
