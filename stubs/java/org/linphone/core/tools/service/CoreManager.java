package org.linphone.core.tools.service;

import org.linphone.core.Core;

/**
 * Stand-in for the linphone SDK's org.linphone.core.tools.service.CoreManager: the holder of the
 * started Core (Core.start sets it), which takes the push token for it.
 */
public class CoreManager {
    private static volatile CoreManager sInstance;

    private final Core core;
    private volatile String pushToken;

    private CoreManager(Core core) {
        this.core = core;
    }

    public static void setCore(Core core) {
        sInstance = new CoreManager(core);
    }

    public static boolean isReady() {
        return sInstance != null;
    }

    public static CoreManager instance() {
        return sInstance;
    }

    public Core getCore() {
        return core;
    }

    /** Keeps the token; the core's accounts register again so the token goes along. */
    public void setPushToken(String token) {
        pushToken = token;
        core.refreshRegisters();
    }
}
