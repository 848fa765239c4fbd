package com.inet.plugin.fs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the server's view of a plugin archive, a zip file.
 */
public class ArchiveFile implements Closeable
{

    private final ZipFile zip;

    private final Enumeration<? extends ZipEntry> entries;

    /**
     * Opens the archive.
     *
     * @param file the zip file
     * @throws IOException if it can't be opened
     */
    public ArchiveFile( File file ) throws IOException
    {
        zip = new ZipFile(file);
        entries = zip.entries();
    }

    /**
     * @return the next entry of the archive, or null after the last
     */
    public ZipEntry getNextEntry()
    {
        return entries.hasMoreElements() ? entries.nextElement() : null;
    }

    /**
     * @param entry an entry of this archive
     * @return the bytes of the entry
     * @throws IOException if it can't be read
     */
    public InputStream getInputStream( ZipEntry entry ) throws IOException
    {
        return zip.getInputStream(entry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        zip.close();
    }
}
