package com.inet.plugin;

/**
 * Stand-in for the server's plugin interface: the calls that the server makes on a plugin.
 */
public interface ServerPlugin
{

    /**
     * Called by the server to let the plugin register its extensions.
     *
     * @param spm the server plugin manager
     */
    void registerExtension( ServerPluginManager spm );

    /**
     * Called by the server after all plugins are registered.
     *
     * @param spm the server plugin manager
     */
    void init( ServerPluginManager spm );

    /**
     * Called by the server when its configuration is reset.
     */
    void reset();

    /**
     * Called by the server when it restarts.
     */
    void restart();
}
