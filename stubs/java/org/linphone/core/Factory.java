package org.linphone.core;

import android.content.Context;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Factory: makes the Core.
 */
public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    /** The rc files at the given paths are neither read nor written: the config lives in memory. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        Config config = new Config();
        return new Core(config, context);
    }
}
