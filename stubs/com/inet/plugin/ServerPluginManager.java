package com.inet.plugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's plugin manager: one temp folder per run, the installed plugin archives in the folder
 * that the system property "plugins.folder" names, and the load errors that plugins report.
 */
public class ServerPluginManager
{

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<String, Throwable> loadErrors = new ConcurrentHashMap<>();

    private final File tempDir;

    /**
     * Creates the manager with a fresh temp folder.
     */
    private ServerPluginManager()
    {
        try {
            tempDir = Files.createTempDirectory("plugins").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the one manager
     */
    public static ServerPluginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the plugin temp folder, fresh for each run of the program
     */
    public File getTempDir()
    {
        return tempDir;
    }

    /**
     * @param id the plugin id
     * @return the description of the installed plugin
     */
    public PluginDescription getPluginDescription( String id )
    {
        return new PluginDescription(new PluginLocation(new File(System.getProperty("plugins.folder", "plugins"), id + ".zip")));
    }

    /**
     * Keeps the error with which a plugin failed to load.
     *
     * @param id the plugin id
     * @param error the error
     */
    public void setPluginLoadError( String id, Throwable error )
    {
        loadErrors.put(id, error);
    }

    /**
     * @param id the plugin id
     * @return the error with which the plugin failed to load, or null
     */
    public Throwable getPluginLoadError( String id )
    {
        return loadErrors.get(id);
    }
}
