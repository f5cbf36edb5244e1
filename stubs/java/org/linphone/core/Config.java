package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the linphone SDK's org.linphone.core.Config: the core's settings as
 * section/key/value strings, kept in memory for the life of the core.
 */
public class Config {
    private final Map<String, String> values = new HashMap<>();

    Config() {
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        String v = values.get(section + "/" + key);
        return v != null ? v : defaultValue;
    }

    public synchronized void setString(String section, String key, String value) {
        if (value == null) {
            values.remove(section + "/" + key);
        } else {
            values.put(section + "/" + key, value);
        }
    }
}
