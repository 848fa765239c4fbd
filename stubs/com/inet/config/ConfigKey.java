package com.inet.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's configuration keys, with the one that the plugin reads.
 */
public enum ConfigKey
{

    /**
     * The activation map of the plugins: plugin id to Boolean.
     */
    PLUGINS_ACTIVATED;

    private final Map<String, Boolean> current = new ConcurrentHashMap<>();

    /**
     * @return the current value, the same mutable map on every call
     */
    public Object getCurrent()
    {
        return current;
    }
}
