package com.inet.plugin;

import java.io.File;
import java.io.IOException;

import com.inet.plugin.fs.ArchiveFile;

/**
 * Stand-in for the server's location of an installed plugin: its archive file.
 */
public class PluginLocation
{

    private final File archive;

    /**
     * @param archive the installed plugin archive
     */
    PluginLocation( File archive )
    {
        this.archive = archive;
    }

    /**
     * @return the opened plugin archive
     * @throws IOException if the archive can't be opened
     */
    public ArchiveFile createArchiveFile() throws IOException
    {
        return new ArchiveFile(archive);
    }
}
