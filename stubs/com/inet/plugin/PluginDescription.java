package com.inet.plugin;

/**
 * Stand-in for the server's description of an installed plugin.
 */
public class PluginDescription
{

    private final PluginLocation location;

    /**
     * @param location where the plugin is installed
     */
    PluginDescription( PluginLocation location )
    {
        this.location = location;
    }

    /**
     * @return where the plugin is installed
     */
    public PluginLocation getLocation()
    {
        return location;
    }
}
