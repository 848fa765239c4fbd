package com.inet.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the server's annotation that describes a plugin.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginInfo
{

    /**
     * @return the plugin group
     */
    String group();

    /**
     * @return the plugin id
     */
    String id();

    /**
     * @return the plugin version
     */
    String version();

    /**
     * @return the jars inside the plugin archive, separated by semicolons
     */
    String internal();

    /**
     * @return the resource path of the plugin icon
     */
    String icon();

    /**
     * @return the plugin flags
     */
    String flags();
}
